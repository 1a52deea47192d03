/*
 * Runs an identity-verification session: it copies a VerificationFlowConfiguration into a shared
 * DefaultVerificationContext, turns the configured scan elements into ScanStep rows for the view,
 * and routes clicks, activity results and cancellation to those elements. The host activity and
 * the view are attached after construction and held through weak references. setHostActivity
 * initializes every element, and setVerificationFlowView starts a session-token request when a
 * token is needed and no request is running. Token requests run on IO under one supervisor job and
 * report back on Main, driving LoadingScreenManager, which mirrors each state to the view.
 * finishVerification finishes the host, notifies the configured listener and clears SDK state.
 */
package com.microblink.identityverification.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.microblink.identityverification.IdentityVerificationSDK
import com.microblink.identityverification.activity.MainVerificationActivity
import com.microblink.identityverification.activity.VerificationResultActivity
import com.microblink.identityverification.manager.config.VerificationFlowConfiguration
import com.microblink.identityverification.manager.config.verifyelements.DocumentScanElement
import com.microblink.identityverification.manager.config.verifyelements.ElementStatusUpdateListener
import com.microblink.identityverification.manager.verification.getVerificationService
import com.microblink.identityverification.manager.view.ScanStep
import com.microblink.identityverification.manager.view.StepState
import com.microblink.identityverification.result.api.VerificationFlowHandler
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * Class responsible for managing inner state of verification flow.
 */
internal class VerificationFlowManager(verificationFlowConfiguration: VerificationFlowConfiguration) :
        VerificationFlowContract.Manager {

    // Supervisor job for the session token requests, used to cancel them
    private val sessionTokenSupervisor = SupervisorJob()

    // Helper object for managing loading screen state
    internal val loadingScreenManager = LoadingScreenManager()

    // Elements of the verification flow
    private val scanElements = verificationFlowConfiguration.scanElements

    /**
     * Receives the final callback from finishVerification; only SUCCESS, CANCELLED and the two
     * failure statuses reach it.
     */
    private val verificationResultListener = verificationFlowConfiguration.verificationFinishListener

    private val verificationTheme = verificationFlowConfiguration.themeIdentity
    private val stringsMainScreen = verificationFlowConfiguration.strings.stringsMainScreen

    /**
     * The locked-state close button is shown only when the configuration supplies a listener, and
     * this flag is fixed at construction.
     */
    private val showVerificationLockedCloseButton =
        verificationFlowConfiguration.verificationLockedCloseButtonClickListener != null
    private val verificationLockedCloseButtonClickListener =
        verificationFlowConfiguration.verificationLockedCloseButtonClickListener

    // The shared VerificationContext object
    internal val verificationContext = DefaultVerificationContext()

    // Object for sending web requests for the verification flow
    private val verificationService = getVerificationService(
        verificationFlowConfiguration.verificationServiceSettings,
        verificationContext
    )

    /**
     * Weak references keep a finished activity or view from being held by the manager; every use
     * goes through get() and silently does nothing when the referent is gone or was never set.
     */
    private var hostActivity: WeakReference<Activity>? = null
    internal var verificationView: WeakReference<VerificationFlowContract.View>? = null

    // Lazily instantiate the document results manager object
    internal val documentResultsManager: DocumentResultsManager by lazy {
        // Created on first access, so the document results screen's theme and strings are read
        // only when that screen is actually used.
        DocumentResultsManager(
                this,
                scanElements,
                verificationFlowConfiguration.themeIdentity.documentResultsScreenTheme,
                verificationFlowConfiguration.strings.stringsDocumentResultsScreen
        )
    }

    /**
     * Same lazy pattern for the verification results screen, which also receives the service
     * settings.
     */
    internal val verificationResultsManager: VerificationResultsManager by lazy {
        VerificationResultsManager(
                this,
                scanElements,
                verificationFlowConfiguration.verificationServiceSettings,
                verificationFlowConfiguration.themeIdentity.verificationScreenTheme,
                verificationFlowConfiguration.strings.stringsVerificationScreen
        )
    }

    /**
     * initVerifyContext runs first so the context fields, including the session-token flag, are
     * filled before the lock check and any later request read them.
     */
    init {
        initVerifyContext(verificationFlowConfiguration)

        // Listeners are attached only when no element reports remaining lock time; for example, if
        // one element reports 120 seconds, maxOfOrNull gives 120 and no element gets a listener,
        // so status changes will not refresh the view.
        if (getVerificationLockedRemainingSeconds() <= 0) {
            scanElements.forEach { element ->
                // set status update listener
                element.statusUpdateListener = object : ElementStatusUpdateListener {
                    // Every step is rebuilt on each status change because completing one element
                    // can enable the next; for example, finishing element 0 moves step 1 from
                    // DISABLED to ENABLED.
                    override fun onElementStatusUpdated(completed: Boolean) {
                        // Without a live host activity there is no Context for resolving step
                        // strings, so the update is dropped.
                        hostActivity?.get()?.let {
                            getScanSteps(it).forEach { step ->
                                verificationView?.get()?.stepUpdated(step)
                            }
                            verificationView?.get()?.setVerifyButtonEnabled(isVerifyButtonEnabled())
                        } ?: return
                    }

                    // Element loading maps to ELEMENT_LOADING, which cancelRequested treats as
                    // cancelling the elements rather than the whole flow.
                    override fun onElementLoadingStatusChanged(isLoading: Boolean) {
                        loadingScreenManager.updateState(if (isLoading) {
                            LoadingScreenState.ELEMENT_LOADING
                        } else {
                            LoadingScreenState.HIDDEN
                        })
                    }
                }
            }

        }
    }

    private fun initVerifyContext(
            verificationFlowConfiguration: VerificationFlowConfiguration
    ) {
        // Copies settings once; later changes to the configuration object are not picked up by the
        // context.
        verificationContext.areScreenshotsDisabled =
            verificationFlowConfiguration.areScreenshotsDisabled

        // prepare the verification flow handler
        verificationContext.verificationFlowHandler = createVerificationFlowHandler()

        // prepare public key pins
        verificationContext.publicKeyPins =
            verificationFlowConfiguration.verificationServiceSettings.publicKeyPins ?: arrayOf()

        // prepare request timeout
        verificationContext.requestTimeout =
            verificationFlowConfiguration.verificationServiceSettings.requestTimeout

        // Session tokens are used only when no element is a legacy element; an empty element list
        // also gives true.
        verificationContext.shouldUseSessionToken =
            verificationFlowConfiguration.scanElements.none { it.isLegacyElement }

        // Missing headers, like missing pins above, become empty collections, so these context
        // fields are not null after this step.
        verificationContext.additionalRequestHeaders =
            verificationFlowConfiguration.verificationServiceSettings.additionalRequestHeaders ?: mapOf()
    }

    /**
     * Obtain Session token for the current verification flow.
     * Requests a new token from the verification service. If the received token is blank,
     * a network not available dialog is shown, offering to retry the request or cancel the flow.
     */
    internal fun getSessionToken() {
        // make network request for session token
        loadingScreenManager.updateState(LoadingScreenState.INITIAL_LOADING)
        // A new scope is created per call, but all requests share sessionTokenSupervisor, which
        // lets cancelRequested cancel them and setVerificationFlowView see whether one is still
        // active.
        CoroutineScope(Dispatchers.IO + sessionTokenSupervisor).launch {
            val token = verificationService.getSessionToken(emptyList())
            // Passing the supervisor job here makes this Main coroutine a direct child of the
            // supervisor, so cancelChildren also stops the view update, not only the network part.
            launch(Dispatchers.Main + sessionTokenSupervisor) {
                // A blank token is treated as a failed request.
                if (token.isNotBlank()) {
                    verificationContext.sessionToken = token
                } else {
                    // If no view is attached the dialog is skipped and the token stays blank, so
                    // stepClicked keeps ignoring clicks.
                    verificationView?.get()?.displayNetworkNotAvailableDialog(
                        onTryAgain = {
                            // repeat request
                            getSessionToken()
                        },
                        onClose = {
                            // cancel
                            finishVerification(VerificationFinishStatus.CANCELLED)
                        }
                    )
                }
                // Loading is hidden in both branches; on failure this happens after the retry
                // dialog has been requested.
                loadingScreenManager.updateState(LoadingScreenState.HIDDEN)
            }
        }
    }

    /**
     * Must be called before steps can launch or activity results be handled, since those read
     * hostActivity.
     */
    override fun setHostActivity(hostActivity: Activity) {
        this.hostActivity = WeakReference(hostActivity)
        verificationContext.hostActivity = hostActivity

        // Each element is initialized with the shared context; calling this again initializes all
        // elements again.
        scanElements.forEach { it.initElement(verificationContext) }
    }

    override fun setVerificationFlowView(verificationFlowView: VerificationFlowContract.View) {
        verificationView = WeakReference(verificationFlowView)
        // A new request starts only when a token is required, none is stored, and no supervisor
        // child is still active, so reattaching a view during a pending request does not duplicate
        // it.
        if (verificationContext.shouldUseSessionToken && verificationContext.sessionToken.isBlank()) {
            // token is missing
            if (sessionTokenSupervisor.children.any { it.isActive }) {
                // a request is already running
            } else {
                // make a new request
                resetState()
            }
        }
    }

    /**
     * Steps are built in element order and carry their list index, which stepClicked uses to find
     * the element again.
     */
    override fun getScanSteps(context: Context): List<ScanStep> {
        val result = ArrayList<ScanStep>(scanElements.size)
        scanElements.forEachIndexed { index, element ->
            var stepState: StepState
            val stepTitle: String
            val stepMessage: String
            // Completed steps always show the completed strings, whatever the state of earlier
            // steps.
            if (element.isCompleted) {
                // step is completed
                stepState = StepState.COMPLETED
                stepTitle = context.getString(element.viewStrings.completedTitle)
                stepMessage = context.getString(element.viewStrings.completedMessage)
            } else {
                // step is not completed - get initial states
                stepState = StepState.DISABLED
                stepTitle = context.getString(element.viewStrings.initialTitle)
                stepMessage = context.getString(element.viewStrings.initialMessage)

                // check whether previous step is completed and enable this step if it is
                if (index == 0 || scanElements[index - 1].isCompleted) {
                    // Only the first step or a step after a completed one is ENABLED; with three
                    // elements where only element 0 is done, states are COMPLETED, ENABLED,
                    // DISABLED.
                    stepState = StepState.ENABLED
                }
            }

            val stepLaunchLabel = context.getString(element.viewStrings.launchLabel)
            result.add(
                    ScanStep(
                            index,
                            stepState,
                            stepTitle,
                            stepMessage,
                            stepLaunchLabel
                    )
            )
        }
        return result
    }

    /**
     * Enabled only when every element is completed; with no elements all() returns true.
     */
    override fun isVerifyButtonEnabled() = scanElements.all { element -> element.isCompleted }

    override fun onActivityResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?) {
        // the result is passed to the elements until one of them handles it
        val activity = hostActivity?.get()
        // Results other than RESULT_OK, results without data, and results arriving with no live
        // host are ignored.
        if (resultCode == Activity.RESULT_OK && activity != null && data != null) {
            for (element in scanElements) {
                // The first element returning true consumes the result, so element order decides
                // who handles a shared request code.
                if (element.handleActivityResult(activity, requestCode, data)) {
                    break
                }
            }
        }
    }

    override fun stepClicked(step: ScanStep) {
        // Clicks are ignored while a required token is still pending or has failed.
        if (verificationContext.shouldUseSessionToken && verificationContext.sessionToken.isBlank()) {
            // we don't have session token now, so we shouldn't do anything
            return
        }

        // step.index indexes scanElements directly, so steps must come from getScanSteps over the
        // same list.
        val element = scanElements[step.index]
        hostActivity?.get()?.let { activity ->
            element.launchElementAction(activity)
        }
    }

    override fun verifyButtonClicked() {
        hostActivity?.get()?.let { activity ->
            val intent = Intent(activity, VerificationResultActivity::class.java)
            // The host activity is not finished here, so back navigation returns to the main
            // screen.
            activity.startActivity(intent)
        }
    }

    override fun cancelRequested() {
        // The effect of cancel depends on what is currently loading.
        when (loadingScreenManager.currentState) {
            LoadingScreenState.INITIAL_LOADING,
            LoadingScreenState.HIDDEN -> {
                // Pending token requests are cancelled before finishing, so a late result cannot
                // show a dialog on a finished flow.
                sessionTokenSupervisor.cancelChildren()
                finishVerification(VerificationFinishStatus.CANCELLED)
            }
            // Cancelling element loading stops every element and returns to the main screen
            // without ending the flow.
            LoadingScreenState.ELEMENT_LOADING -> {
                // an element is loading - cancel the elements
                scanElements.forEach {
                    it.cancelElement()
                }
                loadingScreenManager.updateState(LoadingScreenState.HIDDEN)
            }
            else -> {
                // do nothing in other states
            }
        }
    }

    override fun getTheme() = verificationTheme.mainScreenTheme

    override val strings get() = stringsMainScreen

    override fun shouldShowVerificationLockedCloseButton() = showVerificationLockedCloseButton

    override fun verificationLockedCloseButtonClicked() {
        // The flow is finished with CANCELLED before the close-button listener is notified.
        finishVerification(VerificationFinishStatus.CANCELLED)
        verificationLockedCloseButtonClickListener?.onVerificationLockedCloseButtonClicked()
    }

    /**
     * Largest remaining lock time among the elements; an empty element list gives 0.
     */
    override fun getVerificationLockedRemainingSeconds(): Long = scanElements.maxOfOrNull {
        it.verificationLockedRemainingSeconds
    } ?: 0

    override fun getVerifyContext(): VerificationContext = verificationContext

    override fun getLoadingScreenState() = loadingScreenManager.currentState

    fun onVerificationLocked(periodSeconds: Long) {
        // Does nothing when no view is attached.
        verificationView?.get()?.displayVerificationLockedUi(periodSeconds)
    }

    /**
     * Resets the flow state to default.
     *
     * Will reset each of the verification elements and again request session token if necessary.
     */
    fun resetState() {
        // Clearing completion makes getScanSteps enable only the first step again.
        scanElements.forEach { element ->
            element.isCompleted = false
        }
        // The blank token makes stepClicked ignore clicks until a new token arrives.
        verificationContext.sessionToken = ""

        // The loading screen is shown only when a view is attached; without one, currentState is
        // left unchanged here.
        verificationView?.get()?.let { verificationView ->
            verificationView.setVerifyButtonEnabled(false)

            // make loading screen visible
            loadingScreenManager.updateState(LoadingScreenState.INITIAL_LOADING)
        }

        // Without session tokens there is nothing to wait for, so loading is hidden at once.
        if (verificationContext.shouldUseSessionToken) {
            // make new Session token request
            getSessionToken()
        } else {
            // hide loading screen
            loadingScreenManager.updateState(LoadingScreenState.HIDDEN)
        }
    }

    fun finishVerification(status: VerificationFinishStatus) {
        // finish the host activity
        hostActivity?.get()?.finish()

        // Other statuses finish the activity and clear state but notify no one.
        when (status) {
            VerificationFinishStatus.SUCCESS -> verificationResultListener.onVerificationSuccess()
            VerificationFinishStatus.CANCELLED -> verificationResultListener.onVerificationCanceled()
            VerificationFinishStatus.FAIL_CHECK_FAILED,
            VerificationFinishStatus.FAIL_NO_NETWORK_CONNECTION ->
                verificationResultListener.onVerificationFailed()
            else -> {
                // no callback for other statuses
            }
        }

        // State is cleared after the listener runs, so the callback can still see the current SDK
        // state.
        IdentityVerificationSDK.clearState()
    }

    internal fun reportConfirmedDocumentResult(documentScanElement: DocumentScanElement<*>) {
        // Returns without notifying when the element has no result or no listener.
        val recognitionResult = documentScanElement.recognitionResult ?: return
        val documentResultListener = documentScanElement.documentResultListener ?: return

        documentResultListener.onResultConfirmed(
            recognitionResult.toDocumentResult(),
            verificationContext.verificationFlowHandler
        )
    }

    /**
     * Each handler keeps its own pause and cancel flags; the atomic updates make each transition
     * happen at most once even across threads.
     */
    private fun createVerificationFlowHandler(): VerificationFlowHandler = object : VerificationFlowHandler {
        val flowPaused = AtomicBoolean(false)
        val flowCanceled = AtomicBoolean(false)

        override fun pauseVerificationFlow() {
            // Only the first pause finishes the host; repeated pauses are ignored until a resume.
            if (flowPaused.compareAndSet(false, true)) {
                // finish the host activity
                hostActivity?.get()?.finish()
            }
        }

        override fun resumeVerificationFlow(context: Context) {
            // Cancellation is final; resuming after it throws instead of restarting the flow.
            if (flowCanceled.get()) {
                throw IllegalStateException("Cannot resume verification flow which has been canceled!")
            }

            // Resume starts the main screen only if the flow is paused, so a second resume does
            // not open another activity.
            if (flowPaused.compareAndSet(true, false)) {
                // start initial screens of verification
                val intent = Intent(context, MainVerificationActivity::class.java)
                context.startActivity(intent)
            }
        }

        override fun cancelVerificationFlow() {
            // Only the first cancel clears SDK state and finishes the host.
            if (flowCanceled.compareAndSet(false, true)) {
                // clear current SDK state
                IdentityVerificationSDK.clearState()

                // finish the host activity
                hostActivity?.get()?.finish()
            }
        }
    }

    /**
     * Helper class for managing loading screen state.
     * It keeps track of current state and forwards every state update to the view.
     */
    internal inner class LoadingScreenManager {

        /**
         * Starts HIDDEN and is changed only through updateState.
         */
        var currentState = LoadingScreenState.HIDDEN
            private set

        fun updateState(newState: LoadingScreenState) {
            // The view is told before currentState changes; with no view attached only
            // currentState is updated.
            verificationView?.get()?.setLoadingScreenState(newState)
            currentState = newState
        }
    }
}
