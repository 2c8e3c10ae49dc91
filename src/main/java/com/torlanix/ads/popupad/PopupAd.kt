/*
 * Dialog fragment for the home's popup ad, plus the two payload types a PopupAdWrapper converts
 * to. newInstance stores the wrapper. onCreateDialog uses an Ad Manager view if one was handed in
 * through setAdView, or else an ImageView filled from the wrapper's image ad, inside an
 * AlertDialog with a title and a close button. The action set through setOnDismissAction runs
 * after every dismissal.
 */
package com.torlanix.ads.popupad

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.torlanix.R
import com.torlanix.ads.PopupAdWrapper
import com.torlanix.ads.google.image.NyGoogleAdNativeFormatImageView
import com.torlanix.base.utils.ImageLoader
import com.torlanix.nineyirouter.service.UrlDeterminerRegistry

class ImagePopupAd(val imageUrl: String, val linkUrl: String)

class GoogleAdManagerPopupAd(val adItem: String)

/** The home's popup ad: the shop's image or a loaded Ad Manager view. */
class PopupAd : DialogFragment() {
    /**
     * Held only in fields, not in fragment arguments, so after the system recreates the fragment
     * the wrapper, ad view and dismiss action are all null.
     */
    private var wrapper: PopupAdWrapper? = null
    private var adView: NyGoogleAdNativeFormatImageView? = null
    private var onDismissAction: (() -> Unit)? = null

    fun setOnDismissAction(action: () -> Unit) {
        onDismissAction = action
    }

    fun setAdView(view: NyGoogleAdNativeFormatImageView) {
        adView = view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Null when there is no wrapper or its type is not image; the plain ImageView then stays
        // empty and has no click action.
        val image = (wrapper?.content as? ImagePopupAd)
        // A supplied ad view takes precedence over the image ad.
        val view = adView ?: ImageView(requireContext()).apply {
            image?.let { ad ->
                ImageLoader.getInstance(context).loadImage(ad.imageUrl, this)
                // Tapping the image routes its link URL through the app's URL routing, then closes
                // the dialog.
                setOnClickListener {
                    UrlDeterminerRegistry.navigate(context, ad.linkUrl)
                    dismiss()
                }
            }
        }
        // The close button has a null listener, which still dismisses the dialog.
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.popup_ad_title)
            .setView(view)
            .setPositiveButton(R.string.popup_ad_close, null)
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the superclass handling for every dismissal: the close button, a tap on the
        // image, or cancelling.
        onDismissAction?.invoke()
    }

    companion object {
        fun newInstance(wrapper: PopupAdWrapper) = PopupAd().also { it.wrapper = wrapper }
    }
}
