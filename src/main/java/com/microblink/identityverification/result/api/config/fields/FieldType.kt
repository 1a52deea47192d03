/*
 * Enumerates the kinds of document field and binds each to an Android string resource. Every
 * DocumentField subclass passes one of these constants up to DocumentField. The enum is therefore
 * the shared key that links each field class to its string resource.
 */
package com.microblink.identityverification.result.api.config.fields

import androidx.annotation.StringRes
import com.microblink.blinkid.verify.R

enum class FieldType(@StringRes val stringResId : Int) {
  FIRST_NAME(R.string.mb_verify_keyFirstName),
  LAST_NAME(R.string.mb_verify_keyLastName),
  FULL_NAME(R.string.mb_verify_keyFullName),
  LOCALIZED_NAME(R.string.mb_verify_keyLocalizedName),
  ADDITIONAL_NAME_INFORMATION(R.string.mb_verify_keyAdditionalNameInformation),

  DATE_OF_BIRTH(R.string.mb_verify_keyDateOfBirth),
  PLACE_OF_BIRTH(R.string.mb_verify_keyPlaceOfBirth),
  DATE_OF_ISSUE(R.string.mb_verify_keyIssueDate),
  DATE_OF_EXPIRY(R.string.mb_verify_keyDateOfExpiry),
  /**
   * DATE_OF_EXPIRY_PERMANENT is a separate constant with its own resource, so it is not a flag on
   * DATE_OF_EXPIRY.
   */
  DATE_OF_EXPIRY_PERMANENT(R.string.mb_verify_keyDateOfExpiryPermanent),

  DOCUMENT_NUMBER(R.string.mb_verify_keyDocumentNumber),
  PERSONAL_ID_NUMBER(R.string.mb_verify_keyPersonalIdNumber),
  DOCUMENT_ADDITIONAL_NUMBER(R.string.mb_verify_keyDocumentAdditionalNumber),

  ADDRESS(R.string.mb_verify_keyAddress),
  RESIDENTIAL_STATUS(R.string.mb_verify_keyResidentialStatus),
  ADDITIONAL_ADDRESS_INFORMATION(R.string.mb_verify_keyAdditionalAddressInformation),

  NATIONALITY(R.string.mb_verify_keyNationality),
  ISSUING_AUTHORITY(R.string.mb_verify_keyIssuingAuthority),

  SEX(R.string.mb_verify_keySex),
  MARITAL_STATUS(R.string.mb_verify_keyMaritalStatus),

  RACE(R.string.mb_verify_keyRace),
  RELIGION(R.string.mb_verify_keyReligion),
  PROFESSION(R.string.mb_verify_keyProfession),

  EMPLOYER(R.string.mb_verify_keyEmployer)
}
