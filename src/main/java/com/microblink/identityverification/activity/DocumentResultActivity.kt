package com.microblink.identityverification.activity

import android.content.DialogInterface
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.microblink.blinkid.verify.R
import com.microblink.identityverification.IdentityVerificationSDK
import com.microblink.identityverification.manager.DocumentResultsContract
import com.microblink.identityverification.manager.TooltipType
import com.microblink.identityverification.manager.config.api.strings.resString
import com.microblink.identityverification.manager.config.api.strings.screens.StringsDocumentResultsScreen
import com.microblink.identityverification.result.RecognitionResult
import com.microblink.identityverification.result.api.config.fields.FieldType
import com.microblink.identityverification.result.entryview.ResultEntryViewCreator
import com.microblink.identityverification.util.getThemeColor
import com.microblink.identityverification.util.setHeightFromThemeOrWrapContent
import com.microblink.identityverification.util.setThemeImageWithColor
import kotlinx.android.synthetic.main.activity_document_result.*
import kotlinx.android.synthetic.main.result_list_footer.view.*
import kotlinx.android.synthetic.main.result_list_header.view.*

/**
 * Activity which shows the recognition results from recognized document.
 * Contains only view logic, all logic is handled inside [DocumentResultsContract.Manager].
 */
internal class DocumentResultActivity : AppCompatActivity(), DocumentResultsContract.View {

    // Null when no verification flow manager exists; every later use goes through it, and the
    // footer buttons call it with a null-safe call.
    private var manager: DocumentResultsContract.Manager? = null

    private lateinit var strings: StringsDocumentResultsScreen

    private var headerView: View? = null

    // Index of the result inside the manager, used to fetch the result and passed back on confirm
    // and scan-again.
    private var resultId: Int = 0

    private lateinit var documentRecognitionResult: RecognitionResult

    private lateinit var tooltipType: TooltipType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a flow manager there is nothing to show, so the activity backs out and returns
        // before any layout or lateinit field is set.
        manager = IdentityVerificationSDK.getVerificationFlowManager()?.documentResultsManager
        if (manager == null) {
            onBackPressed()
            return
        }

        setAndCheckTheme(
            manager!!.getTheme(),
            R.attr.mbVerifyThemeDocumentResultsScreenBase,
            "MBIdentityVerificationTheme.DocumentResultsScreenBase"
        )

        strings = manager!!.getStrings()

        // Registers this activity as the view the manager drives through showAlertDialog and
        // closeView.
        manager!!.setResultsView(this)

        // FLAG_SECURE is set only when the context says screenshots are disabled; a missing
        // manager or context counts as not disabled.
        if (IdentityVerificationSDK.getVerificationFlowManager()?.getVerifyContext()?.areScreenshotsDisabled == true) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }

        // getInt returns 0 for a missing key, so this throws only when the intent has no extras
        // bundle at all.
        resultId = intent?.extras?.getInt(EXTRA_RESULT_ID)
            ?: throw IllegalStateException("$EXTRA_RESULT_ID not available.")

        documentRecognitionResult = manager!!.getDocumentRecognitionResult(resultId)

        // getSerializable returns null for a missing key, so a missing tooltip type throws here.
        tooltipType = intent?.extras?.getSerializable(EXTRA_TOOLTIP_TYPE) as TooltipType?
            ?: throw IllegalStateException("$EXTRA_TOOLTIP_TYPE not available.")


        setContentView(R.layout.activity_document_result)

        setSupportActionBar(toolbar)
        val actionBar: ActionBar? = supportActionBar
        actionBar?.apply {
            // Show back button
            setDisplayHomeAsUpEnabled(true)
        }
        title = resString(strings.title)

        // The edit listener re-reads the title and subtitle from the result after an entry is
        // edited; when the header is disabled, headerView is null and the refresh does nothing.
        val resultEntryViewCreator = ResultEntryViewCreator(
            resultsContext = this,
            entryEditListener = object : ResultEntryViewCreator.EntryEditListener {
                override fun onEntryEdited() {
                    headerView?.tvTitle?.text = getResultTitle()
                    headerView?.tvSubtitle?.text = getResultSubtitle()
                }
            },
            strings = strings
        )

        // Must follow setContentView, since it touches the tooltip views from the inflated layout.
        initTooltip()

        // The default is true, so a missing key shows the header; the exception fires only when
        // extras are null.
        val showResultHeader = intent?.extras?.getBoolean(EXTRA_SHOW_RESULT_HEADER, true)
            ?: throw IllegalStateException("$EXTRA_SHOW_RESULT_HEADER not available.")

        if (showResultHeader) {
            headerView = initHeaderView()
            llResultsContainer.addView(headerView)
        }

        // Children are added in a fixed order: optional header, one view per result entry, the
        // spacer, then the footer.
        for (resultEntry in documentRecognitionResult.resultEntries) {
            llResultsContainer.addView(resultEntryViewCreator.createViewForResultEntry(llResultsContainer, resultEntry))
        }

        // The default is false, so images are hidden unless the caller asks for them.
        val showDocumentImages = intent?.extras?.getBoolean(EXTRA_SHOW_DOCUMENT_IMAGES, false)
            ?: throw IllegalStateException("EXTRA_SHOW_DOCUMENT_IMAGES not available.")

        // Weighted spacer that pushes the footer to the bottom of the container
        llResultsContainer.addView(View(baseContext).apply {
            layoutParams = LinearLayout.LayoutParams(
                0,
                0,
                1F
            )
        })
        llResultsContainer.addView(initFooterView(showDocumentImages))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows the tooltip when one is requested and removes the action bar shadow
     */
    private fun initTooltip() {
        // With NO_TOOLTIP the tooltip keeps its layout visibility; a type other than EDIT_DATA or
        // INSERT_DATA shows the icon but sets no text.
        if (tooltipType != TooltipType.NO_TOOLTIP) {
            topTooltip.visibility = View.VISIBLE
            ivTopTooltipImage.setThemeImageWithColor(
                R.attr.mbVerifyDocumentResultsIconTooltipDrawable,
                R.drawable.ic_tooltip_edit,
                getThemeColor(R.attr.mbVerifyDocumentResultsIconTooltipColor)
            )

            // Drops the toolbar shadow so the visible tooltip sits directly under it.
            supportActionBar?.elevation = 0F

            if (tooltipType == TooltipType.EDIT_DATA) {
                tvTopTooltipText.text = getString(strings.tooltipEdit)
            } else if (tooltipType == TooltipType.INSERT_DATA) {
                tvTopTooltipText.text = getString(strings.tooltipInsert)
            }
        }
    }

    /**
     * Inflates header view and sets its data
     */
    private fun initHeaderView(): View {
        val headerView = layoutInflater.inflate(
            R.layout.result_list_header,
            llResultsContainer, false
        )

        // The face image is optional; when it is absent the image view keeps whatever its layout
        // sets.
        documentRecognitionResult.faceImage?.also { faceImage ->
            headerView.ivIdFace.setImageBitmap(faceImage.convertToBitmap())
        }

        headerView.tvTitle.text = getResultTitle()
        headerView.tvSubtitle.text = getResultSubtitle()
        return headerView
    }

    /**
     * @return name and surname of document owner
     */
    private fun getResultTitle(): String {
        // Looks fields up by type, so a field missing from the result yields null rather than an
        // error.
        val resultEntriesAsMap = documentRecognitionResult.resultEntriesAsMap

        val fullNameField = resultEntriesAsMap[FieldType.FULL_NAME]?.getValueDisplayString(this)

        // Full name wins when present and non-empty; otherwise the title is built as last name, a
        // space, then first name, e.g. last "B" and first "A" give "B A", and with both missing
        // the title is a single space.
        return if (fullNameField.isNullOrEmpty()) {
            val firstName = resultEntriesAsMap[FieldType.FIRST_NAME]?.getValueDisplayString(this)
            val lastName = resultEntriesAsMap[FieldType.LAST_NAME]?.getValueDisplayString(this)

            "${lastName ?: ""} ${firstName ?: ""}"
        } else {
            fullNameField
        }
    }

    // Subtitle is the displayed address, or an empty string when the result has no address field.
    private fun getResultSubtitle(): String {
        return documentRecognitionResult.resultEntriesAsMap[FieldType.ADDRESS]?.getValueDisplayString(this) ?: ""
    }

    /**
     * Inflates footer view and sets its data
     */
    private fun initFooterView(showDocumentImages: Boolean): View {
        val footerView = layoutInflater.inflate(
            R.layout.result_list_footer,
            llResultsContainer, false
        )

        // Each side image is hidden on its own when absent, so a one-sided document shows only its
        // front image.
        if (showDocumentImages) {
            documentRecognitionResult.frontSideDocumentImage?.let { frontsideImage ->
                footerView.ivFrontDocumentImage.setImageBitmap(frontsideImage.convertToBitmap())
            } ?: run {
                footerView.ivFrontDocumentImage.visibility = View.GONE
            }

            documentRecognitionResult.backSideDocumentImage?.let { backsideImage ->
                footerView.ivBackDocumentImage.setImageBitmap(backsideImage.convertToBitmap())
            } ?: run {
                footerView.ivBackDocumentImage.visibility = View.GONE
            }

        } else {
            footerView.ivFrontDocumentImage.visibility = View.GONE
            footerView.ivBackDocumentImage.visibility = View.GONE
        }

        footerView.btnConfirm.apply {
            setOnClickListener {
                // Confirm leaves closing to the manager, which may show a dialog or call
                // closeView.
                manager?.onResultsCheckRequested(resultId)
            }
            text = context.resString(strings.btnConfirm)
            setHeightFromThemeOrWrapContent(R.attr.mbVerifyButtonHeight)
        }

        footerView.btnScanAgain.apply {
            setOnClickListener {
                // The manager is notified before the activity finishes itself, so it learns which
                // result is being rescanned.
                manager?.onScanAgainRequested(resultId)
                finish()
            }
            text = context.resString(strings.btnScanAgain)
            setHeightFromThemeOrWrapContent(R.attr.mbVerifyButtonHeight)
        }

        return footerView
    }

    // Called by the manager; the single positive button forwards the close to the listener so the
    // manager can continue its flow.
    override fun showAlertDialog(
        titleResId: Int,
        messageResId: Int,
        closeListener: DocumentResultsContract.DialogCloseListener
    ) {
        val dialog = AlertDialog.Builder(this)
            .setTitle(titleResId)
            .setMessage(messageResId)
            .setPositiveButton(strings.dialogEditingAlertButton) { _, _ ->
                closeListener.onDialogClosed()
            }
            .create()
        // AlertDialog buttons exist only once the dialog is shown, so the theme color is applied
        // in the show listener.
        dialog.setOnShowListener {
            val textColor = getThemeColor(R.attr.mbVerifyPrimaryColor)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(textColor)
        }
        dialog.show()
    }

    // Lets the manager end this screen.
    override fun closeView() {
        finish()
    }

    // Intent keys the launching code must fill: the result id and tooltip type are required, while
    // the header and image flags fall back to defaults.
    companion object {
        const val EXTRA_RESULT_ID = "EXTRA_RESULT_ID"
        const val EXTRA_SHOW_DOCUMENT_IMAGES = "SHOW_DOCUMENT_IMAGES"
        const val EXTRA_SHOW_RESULT_HEADER = "EXTRA_SHOW_RESULT_HEADER"
        const val EXTRA_TOOLTIP_TYPE = "EXTRA_TOOLTIP_TYPE"
    }
}
