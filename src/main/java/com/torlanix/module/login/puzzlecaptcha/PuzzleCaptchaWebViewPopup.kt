/*
 * Shows a puzzle captcha as a frameless, fixed-size dialog that cannot be cancelled and that hosts
 * a Compose web view. Callers go through show(), which sets the result and app-info callbacks
 * before the fragment manager shows the dialog. onCreateView then passes those callbacks, a lazily
 * built web controller and a dismiss action to PuzzleCaptchaWebView.
 */
package com.torlanix.module.login.puzzlecaptcha

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.torlanix.core.ui.UnitConverter
import com.torlanix.core.web.jsievent.appinfo.PuzzleRequiredInfo
import com.torlanix.module.base.R
import com.torlanix.theme.setThemeContent
import com.torlanix.web.createWebController

class PuzzleCaptchaWebViewPopup : DialogFragment() {

    /**
     * Both callbacks must be set before onCreateView runs, because it reads them; show() assigns
     * them before showing the dialog. A popup that the system rebuilds (rotation, process
     * recreation) has neither, so onCreateView dismisses it instead.
     */
    lateinit var onGetResult: (puzzleResultSuccess: Boolean, puzzleChallenge: String, puzzleValidate: String) -> Unit

    lateinit var onRequireAppInfo: () -> PuzzleRequiredInfo

    /**
     * Built on first use in onCreateView, when requireContext() works; evaluating it during
     * construction in show() would throw because the fragment is not yet attached.
     */
    private val webController by lazy { requireContext().createWebController() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // STYLE_NO_FRAME removes the dialog's own frame and title, leaving CustomDialogFragment to
        // style the window.
        setStyle(STYLE_NO_FRAME, R.style.CustomDialogFragment)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = if (!::onGetResult.isInitialized || !::onRequireAppInfo.isInitialized) {
        dismiss()
        null
    } else ComposeView(requireContext()).apply {
        // The composition, and the web view in it, is disposed when the fragment's view lifecycle
        // is destroyed.
        setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )
        setThemeContent {
            PuzzleCaptchaWebView(
                webController = webController,
                closePopup = {
                    dismiss()
                },
                onGetResult = onGetResult,
                onRequireAppInfo = onRequireAppInfo,
            )
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            // Done in onStart because the dialog window exists by then; the size is 344 by 258 dp,
            // converted to pixels with the current display metrics, over a transparent background.
            setLayout(
                UnitConverter.dpToPx(344f, requireContext().resources.displayMetrics),
                UnitConverter.dpToPx(258f, requireContext().resources.displayMetrics)
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This blocks back-press and outside-touch dismissal, so the closePopup action from the
        // web view is the only dismiss path after creation.
        isCancelable = false
    }

    companion object {
        /**
         * Tag that the fragment manager registers the dialog under, taken from the class's simple
         * name.
         */
        val TAG: String = PuzzleCaptchaWebViewPopup::class.java.simpleName

        fun show(
            fragmentManager: FragmentManager,
            onGetResult: (Boolean, String, String) -> Unit,
            onRequireAppInfo: () -> PuzzleRequiredInfo,
        ) {
            val dialog = PuzzleCaptchaWebViewPopup()
            dialog.onGetResult = onGetResult
            dialog.onRequireAppInfo = onRequireAppInfo
            dialog.show(fragmentManager, TAG)
        }
    }
}
