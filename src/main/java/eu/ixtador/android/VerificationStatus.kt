/*
 * Lists the three outcomes a verification attempt can end with.
 */
package eu.ixtador.android

enum class VerificationStatus {
    CANCELED, VERIFIED, VERIFICATION_FAILED
}
