/*
 * Robolectric tests that drive the document scan step end to end. Each test builds a document as
 * JSON, starts the verification flow against a server started per test, and scans the document. It
 * then inspects the results screen, the confirmed DocumentResult and the element's verification
 * JSON. The scan helper builds the step, starts the flow, opens the main screen, waits for a
 * session token and only then scans. element(), step() and main read state that scan sets, so each
 * test must call scan first.
 */
package com.microblink.identityverification

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.microblink.activity.DocumentScanActivity
import com.microblink.blinkid.verify.R
import com.microblink.identityverification.activity.DocumentResultActivity
import com.microblink.identityverification.activity.MainVerificationActivity
import com.microblink.identityverification.manager.VerificationFlowManager
import com.microblink.identityverification.manager.config.api.BlinkIdScanStep
import com.microblink.identityverification.manager.config.api.DocumentResultListener
import com.microblink.identityverification.manager.config.verifyelements.DocumentScanElement
import com.microblink.identityverification.manager.config.verifyelements.VerificationElement
import com.microblink.identityverification.result.api.BooleanResultField
import com.microblink.identityverification.result.api.DateResultField
import com.microblink.identityverification.result.api.DocumentResult
import com.microblink.identityverification.result.api.EditedStringResultField
import com.microblink.identityverification.result.api.InsertedStringResultField
import com.microblink.identityverification.result.api.SimpleDate
import com.microblink.identityverification.result.api.StringResultField
import com.microblink.identityverification.result.api.VerificationFlowHandler
import com.microblink.identityverification.result.api.config.fields.DocumentField
import com.microblink.identityverification.result.api.config.fields.FieldAddress
import com.microblink.identityverification.result.api.config.fields.FieldDateOfBirth
import com.microblink.identityverification.result.api.config.fields.FieldDateOfExpiry
import com.microblink.identityverification.result.api.config.fields.FieldDocumentNumber
import com.microblink.identityverification.result.api.config.fields.FieldFirstName
import com.microblink.identityverification.result.api.config.fields.FieldLastName
import com.microblink.identityverification.result.api.config.fields.FieldPersonalIdNumber
import com.microblink.identityverification.result.api.config.fields.FieldType
import com.microblink.identityverification.result.api.config.fields.ModificationConfig
import com.microblink.identityverification.result.api.config.fields.validation.Validator
import com.microblink.identityverification.util.getThemeColor
import eu.ixtador.android.CustomDocumentFilter
import java.awt.image.BufferedImage
import java.io.File
import java.security.MessageDigest
import java.text.SimpleDateFormat
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class DocumentScanFlowTest {
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var server: StandInServer
    private lateinit var manager: VerificationFlowManager
    private lateinit var main: MainVerificationActivity
    /**
     * Filled by the listener built in scan. Tests expect exactly one entry after a confirmation
     * and none after a refused one.
     */
    private val confirmed = mutableListOf<DocumentResult>()

    private lateinit var anaHorvat: JSONObject

    @Before
    fun setUp() {
        server = StandInServer.start(0)
        // Rebuilt for each test, so tests can change classInfo, fields or dates in place before
        // scanning. The image entries hold the file names that png writes.
        anaHorvat = JSONObject()
        .put("classInfo", JSONObject().put("country", "HR").put("type", "ID"))
        .put("fields", JSONObject().put("firstName", "ANA").put("lastName", "HORVAT")
            .put("address", "ILICA 1, ZAGREB").put("personalIdNumber", "12345678901"))
        .put("dates", JSONObject().put("dateOfBirth", "1990-05-17").put("dateOfExpiry", "2030-03-01"))
        .put("images", JSONObject().put("face", png("face.png")).put("front", png("front.png"))
            .put("back", png("back.png")))
    }

    @After
    fun tearDown() {
        server.stop()
        // Clearing the document property and the SDK state keeps one test's scan from reaching the
        // next.
        System.clearProperty(DocumentScanActivity.DOCUMENT_PROPERTY)
        IdentityVerificationSDK.clearState()
    }

    @Test
    fun scanOfInputDocumentReachesResultsScreenWithItsFields() {
        // None of the requested fields is editable or insertable, so no tooltip shows and no value
        // field can take focus.
        val results = scan(anaHorvat, FieldFirstName(), FieldLastName(), FieldAddress(), FieldDateOfBirth())!!

        assertEquals(View.GONE, results.findViewById<View>(R.id.topTooltip).visibility)
        // The title puts the last name before the first name, and the subtitle is the address.
        assertEquals("HORVAT ANA", results.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("ILICA 1, ZAGREB", results.findViewById<TextView>(R.id.tvSubtitle).text.toString())
        assertNotNull(results.findViewById<ImageView>(R.id.ivIdFace).drawable)
        for (side in listOf(R.id.ivFrontDocumentImage, R.id.ivBackDocumentImage)) {
            assertNotNull(results.findViewById<ImageView>(side).drawable)
        }
        // The date of birth row uses the yyyy/MM/dd pattern that scan passes to dateFormat, not
        // the dash-separated form held in the JSON.
        assertEquals(
            mapOf(
                label(results, FieldType.FIRST_NAME) to "ANA", label(results, FieldType.LAST_NAME) to "HORVAT",
                label(results, FieldType.ADDRESS) to "ILICA 1, ZAGREB", label(results, FieldType.DATE_OF_BIRTH) to "1990/05/17"
            ),
            rows(results).mapValues { it.value.text.toString() }
        )
        assertFalse(rows(results).values.any { it.isFocusable })
    }

    @Test
    fun editReachesDocumentResultAndVerificationJson() {
        // Only first name and address are editable, which brings up the edit tooltip.
        val editable = ModificationConfig(editable = true)
        val results = scan(anaHorvat, FieldFirstName(editable), FieldLastName(), FieldAddress(editable))!!
        assertEquals(results.getString(R.string.mb_verify_result_tooltip_edit), tooltip(results))

        // setText fires the row's text watcher, so the entry and the header update without any
        // focus change.
        rows(results).getValue(label(results, FieldType.FIRST_NAME)).setText("ANNA")
        rows(results).getValue(label(results, FieldType.ADDRESS)).setText("ILICA 2, ZAGREB")
        assertEquals("HORVAT ANNA", results.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("ILICA 2, ZAGREB", results.findViewById<TextView>(R.id.tvSubtitle).text.toString())
        results.findViewById<Button>(R.id.btnConfirm).performClick()

        assertTrue(results.isFinishing)
        assertTrue(element().isCompleted)
        // Edited fields keep both the scanned and the new value, while the untouched last name
        // stays a plain StringResultField. The list follows the order in which the fields were
        // requested.
        assertEquals(
            listOf(
                EditedStringResultField(FieldType.FIRST_NAME, "ANA", "ANNA"),
                StringResultField(FieldType.LAST_NAME, "HORVAT"),
                EditedStringResultField(FieldType.ADDRESS, "ILICA 1, ZAGREB", "ILICA 2, ZAGREB")
            ),
            confirmed.single().resultFields
        )
        val json = element().toVerificationJson()
        val edited = json.getJSONObject("editedData")
        // editedData holds exactly the two edited keys, each with its new value.
        assertEquals(listOf("ANNA", "ILICA 2, ZAGREB", 2), listOf(edited["firstName"], edited["address"], edited.length()))
        assertEquals(0, json.getJSONObject("insertedData").length())
        // originalData is the scanned document as a JSON string. Its signature value must equal
        // the lowercase hex SHA-256 of that exact string.
        val payload = json.getString("originalData")
        assertEquals("ANA", JSONObject(payload).getJSONObject("fields").getString("firstName"))
        assertEquals(sha256(payload), json.getJSONObject("originalDataSignature").getString("value"))
    }

    @Test
    fun documentClassTheFilterRefusesReachesNoResultsScreen() {
        // CustomDocumentFilter refuses this document class. The scan screen shows the
        // unsupported-document title and message, and no results screen opens.
        anaHorvat.getJSONObject("classInfo").put("type", "DRIVER_LICENSE")
        assertNull(scan(anaHorvat, FieldFirstName()) { scanScreen ->
            val texts = texts(scanScreen.window.decorView)
            assertTrue(texts.contains(main.getString(R.string.mb_verify_document_scan_unsupported_document_title)))
            assertTrue(texts.contains(main.getString(R.string.mb_verify_document_scan_unsupported_document_message)))
        })
        assertFalse(element().isCompleted)
    }

    @Test
    fun emptyRequiredFieldShowsMissingDataDialogAndLeavesTheStepOpen() {
        // Document number is insertable but absent from the JSON, so its entry starts empty and
        // the insert tooltip shows.
        val results = scan(anaHorvat, FieldLastName(), FieldDocumentNumber(ModificationConfig(insertable = true)))!!
        assertEquals(results.getString(R.string.mb_verify_result_tooltip_insert), tooltip(results))
        // While the value is empty, the row's label is the enter prefix, a space and the field
        // label, drawn in the error colour.
        val label = results.getString(R.string.mb_verify_results_edit_enter) + " " + label(results, FieldType.DOCUMENT_NUMBER)
        val labelView = labelView(results, label)
        assertEquals(results.getThemeColor(R.attr.mbVerifyErrorColor), labelView.currentTextColor)

        results.findViewById<Button>(R.id.btnConfirm).performClick()
        // Confirming with an empty required field shows the missing-data dialog, keeps the results
        // screen open and confirms nothing.
        assertDialog(R.string.mb_verify_dialog_message_missing_data)
        assertFalse(results.isFinishing)
        assertFalse(element().isCompleted)
        assertTrue(confirmed.isEmpty())

        // inserting the value lets the same screen confirm it
        rows(results).getValue(label).setText("112233445")
        // labelView was fetched before the value was typed, so it is the same row; once filled,
        // its label loses the prefix.
        assertEquals(label(results, FieldType.DOCUMENT_NUMBER), labelView.text.toString())
        results.findViewById<Button>(R.id.btnConfirm).performClick()
        assertTrue(element().isCompleted)
        // Index 1 because resultFields follows the requested order: the last name first, then the
        // inserted document number.
        assertEquals(InsertedStringResultField(FieldType.DOCUMENT_NUMBER, "112233445"), confirmed.single().resultFields[1])
        assertEquals("112233445", element().toVerificationJson().getJSONObject("insertedData").getString("documentNumber"))
    }

    @Test
    fun wrongValueShowsWrongDataDialogAndColoursTheLabel() {
        // Accepts only strings made up entirely of digits, so the scanned number passes and the
        // same number ending in X fails.
        val digits = ModificationConfig(editable = true, validator = object : Validator {
            override fun validateValue(value: String) = value.matches(Regex("\\d+"))
        })
        anaHorvat.getJSONObject("fields").put("documentNumber", "112233445")
        val results = scan(anaHorvat, FieldDocumentNumber(digits))!!
        val value = rows(results).values.single()
        value.setText("11223344X")
        // Calls the focus listener directly with hasFocus false to run the row's focus-lost path,
        // which colours the label for the invalid value.
        value.onFocusChangeListener.onFocusChange(value, false)
        assertEquals(results.getThemeColor(R.attr.mbVerifyErrorColor), labelView(results, label(results, FieldType.DOCUMENT_NUMBER)).currentTextColor)

        results.findViewById<Button>(R.id.btnConfirm).performClick()
        // Confirming while a value is invalid shows the wrong-data dialog and leaves the step
        // open.
        assertDialog(R.string.mb_verify_dialog_message_wrong_data)
        assertFalse(element().isCompleted)
    }

    @Test
    fun permanentExpiryWinsAndHiddenFieldsReachOnlyTheDocumentResult() {
        // With the permanent flag set, the expiry row shows the permanent text instead of the date
        // held in the JSON.
        anaHorvat.put("dateOfExpiryPermanent", true)
        // Personal ID number is requested as a hidden field, so it gets no row on the results
        // screen.
        val results = scan(anaHorvat, FieldFirstName(), FieldDateOfExpiry(), FieldDateOfBirth(), hidden = arrayOf(FieldPersonalIdNumber()))!!
        assertEquals(
            mapOf(label(results, FieldType.FIRST_NAME) to "ANA", label(results, FieldType.DATE_OF_EXPIRY) to results.getString(R.string.mb_verify_permanent),
                label(results, FieldType.DATE_OF_BIRTH) to "1990/05/17"),
            rows(results).mapValues { it.value.text.toString() }
        )
        results.findViewById<Button>(R.id.btnConfirm).performClick()
        val fields = confirmed.single().resultFields
        // The permanent flag arrives as a BooleanResultField. The only DateResultField left is the
        // birth date, so the expiry is not sent as a date.
        assertTrue(fields.contains(BooleanResultField(FieldType.DATE_OF_EXPIRY_PERMANENT, true)))
        assertEquals(DateResultField(FieldType.DATE_OF_BIRTH, SimpleDate(17, 5, 1990)), fields.single { it is DateResultField })
        // The hidden field still reaches the confirmed result, as its last entry.
        assertEquals(StringResultField(FieldType.PERSONAL_ID_NUMBER, "12345678901"), fields.last())
    }

    @Test
    fun scanAgainClosesTheResultsAndANewScanReplacesThem() {
        val results = scan(anaHorvat, FieldFirstName(), FieldDateOfBirth())!!
        // Scan again finishes the results screen without confirming and makes the step clickable
        // again.
        results.findViewById<Button>(R.id.btnScanAgain).performClick()
        assertTrue(results.isFinishing)
        assertTrue(step().isClickable)

        anaHorvat.getJSONObject("fields").put("firstName", "IVA")
        // Dropping the birth date leaves the second scan with only the first-name row, so the new
        // results replace the old ones instead of merging with them.
        anaHorvat.getJSONObject("dates").remove("dateOfBirth")
        val again = scanAgain(anaHorvat)!!
        assertEquals(mapOf(label(again, FieldType.FIRST_NAME) to "IVA"), rows(again).mapValues { it.value.text.toString() })
        again.findViewById<Button>(R.id.btnConfirm).performClick()
        // Only one confirmation, because the first results screen was closed without confirming.
        assertEquals(listOf(StringResultField(FieldType.FIRST_NAME, "IVA")), confirmed.single().resultFields)
        assertTrue(element().isCompleted)
    }

    /**
     * Starts the flow behind the licence with a document step of [fields] (CustomDocumentFilter on) and
     * scans [document]. Returns the results screen, or null when none opened.
     */
    private fun scan(
        document: JSONObject,
        vararg fields: DocumentField,
        hidden: Array<DocumentField> = emptyArray(),
        onScanScreen: (Activity) -> Unit = {}
    ): DocumentResultActivity? {
        // Collects each confirmed result into confirmed; the flow handler is left unused.
        val listener = object : DocumentResultListener {
            override fun onResultConfirmed(result: DocumentResult, flowHandler: VerificationFlowHandler) {
                confirmed += result
            }
        }
        // Every call builds a new step and manager, so each scan call starts a separate flow,
        // whereas scanAgain reuses the current one.
        val step = BlinkIdScanStep.Builder().documentFields(arrayOf(*fields)).hiddenDocumentFields(hidden)
            .documentFilter(CustomDocumentFilter()).documentResultListener(listener).build()
        // The yyyy/MM/dd date format set here is the one that the results rows display.
        manager = startBehindLicence(
            configurationBuilder(server.url(), documentStep = step).dateFormat(SimpleDateFormat("yyyy/MM/dd")).build()
        )
        main = Robolectric.buildActivity(MainVerificationActivity::class.java).setup().get()
        // Waits for a non-blank session token, so the scan happens only after the flow has one.
        waitUntil { manager.verificationContext.sessionToken.isNotBlank() }
        return scanAgain(document, onScanScreen)
    }

    /** Clicks the step, lets the stand-in camera see [document] and hands its result back to the main screen. */
    private fun scanAgain(document: JSONObject, onScanScreen: (Activity) -> Unit = {}) =
        scanDocument(main, folder.root, document, onScanScreen)

    private fun png(name: String): String {
        val file = File(folder.root, name)
        // An 8 by 6 RGB image with one coloured pixel, written under the folder root. Only the
        // name is returned, because the JSON refers to images by file name and scanDocument gets
        // the folder root separately.
        ImageIO.write(BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB).apply { setRGB(1, 1, 0xE0AC8C) }, "png", file)
        return name
    }

    /**
     * View of the step at index 0 on the main screen, the document step in this flow.
     */
    private fun step(): View = main.step(0)

    /**
     * First element of the flow, cast to the document scan element; it needs the manager that scan
     * sets.
     */
    private fun element() = manager.element(0) as DocumentScanElement<*>

    private fun label(activity: Activity, type: FieldType) = activity.getString(type.stringResId)

    /**
     * Also asserts that the tooltip is visible, so calling it on a screen without a tooltip fails
     * the test.
     */
    private fun tooltip(results: Activity) = results.findViewById<View>(R.id.topTooltip).let {
        assertEquals(View.VISIBLE, it.visibility)
        results.findViewById<TextView>(R.id.tvTopTooltipText).text.toString()
    }

    /** The rows of the results screen: label text to value field. */
    private fun rows(results: Activity): Map<String, EditText> {
        val container = results.findViewById<LinearLayout>(R.id.llResultsContainer)
        // Only children that contain a label view count as rows. Keys are the label text as
        // currently shown, so the prefixed label of an empty insertable field changes the key, and
        // two rows with the same label would collapse into one.
        return (0 until container.childCount).map { container.getChildAt(it) }
            .filter { it.findViewById<View>(R.id.tvEntryLabel) != null }
            .associate { it.findViewById<TextView>(R.id.tvEntryLabel).text.toString() to it.findViewById<EditText>(R.id.etEntryValue) }
    }

    /**
     * Walks two parents up from the value field to reach the row and finds its label there, so it
     * relies on that nesting in the row layout.
     */
    private fun labelView(results: Activity, label: String): TextView =
        (rows(results).getValue(label).parent.parent as View).findViewById(R.id.tvEntryLabel)

    /**
     * Collects, depth first, the text of every TextView in the tree, buttons and edit fields
     * included.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun assertDialog(messageRes: Int) {
        // Only the most recent dialog is checked, so an earlier one cannot satisfy the assertion.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(main.getString(messageRes), dialog.findViewById<TextView>(android.R.id.message).text.toString())
    }

    /**
     * Lowercase hex, two digits per byte, of the UTF-8 bytes of the text.
     */
    private fun sha256(text: String) =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
