package com.torlanix.product.addshoppingcart

import android.app.ProgressDialog
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import com.torlanix.R
import com.torlanix.base.utils.SoldOutTextUtil
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.data.enumator.SalePageStatus
import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.data.model.salepage.SalePageRegularOrder
import com.torlanix.data.model.salepagev2info.SalePageWrapper
import com.torlanix.product.data.SalePageListingAdditionalInfo
import com.torlanix.theme.AppCompatTintUtil
import com.torlanix.ui.AddShoppingCartButton
import com.torlanix.ui.ShoppingCartProductMode

class ShoppingCartAddShoppingCartBtn constructor(
    context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface IOnStatusChangeListener {
        fun onClose()
    }

    private var progressDialog: ProgressDialog? = null
    private lateinit var view: View

    /**
     * Resolved on first access, so it must not be read before initView assigns view; reading it
     * earlier throws because view is lateinit.
     */
    private val mAddShoppingCartBtn: AddShoppingCartButton by lazy {
        view.findViewById<AddShoppingCartButton>(R.id.shoppingcart_add_shoppingcart_button)
    }

    fun dismissProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    init {
        initView()
    }

    fun initView() {
        progressDialog = ProgressDialog(context)
        // With attachToRoot true, inflate returns this layout itself, so the lookup above searches
        // this view's own children.
        view = LayoutInflater.from(context)
                .inflate(R.layout.shoppingcart_addshopingcart_btn, this, true)
        mAddShoppingCartBtn.setMode(ShoppingCartProductMode())
        // The dialog is dismissed whatever the return code, so a failed add never leaves it on
        // screen.
        mAddShoppingCartBtn.setOnAddShoppingCartListener(object : AddShoppingCartButton.OnAddShoppingCart {
            override fun onAddShoppingCartStarted() {
                showProgressDialog()
            }

            override fun onAddShoppingCartFinished(returnCode: ReturnCode) {
                dismissProgressDialog()
            }

        })

        CmsColor.getInstance().setAddShoppingCartButtonColor(mAddShoppingCartBtn)
    }

    fun bindSalePage(
        salePage: SalePageWrapper,
        regularSalePage: SalePageRegularOrder?,
        memberCollectionIds: List<String>,
        additionalInfo: SalePageListingAdditionalInfo,
        onClose: IOnStatusChangeListener?
    ) {
        // Only the four listed states change the button; any other status leaves it exactly as the
        // previous bind left it.
        when (SalePageStatus.valueOf(salePage.statusDef)) {
            SalePageStatus.IsClosed, SalePageStatus.UnListing -> {
                // Closed or unlisted pages hand off to the caller and leave the button untouched.
                onClose?.onClose()
            }
            SalePageStatus.NoStart -> {
                isEnabled = false
                setOnClickListener { }
                mAddShoppingCartBtn.isEnabled = false
                ViewCompat.setBackground(mAddShoppingCartBtn, AppCompatTintUtil.getNotOpenBackground())
                mAddShoppingCartBtn.setText(R.string.frontend_common_not_yet_open_for_sale)
                // The literal exceeds Int range, so it is a Long; toInt() keeps the opaque gray
                // ARGB bits.
                mAddShoppingCartBtn.setTextColor(0xff999999.toInt())
            }
            SalePageStatus.SoldOut -> {
                isEnabled = false
                setOnClickListener(null)
                mAddShoppingCartBtn.isEnabled = false
                ViewCompat.setBackground(mAddShoppingCartBtn, AppCompatTintUtil.getSoldOutBackground())
                SoldOutTextUtil.setSoldOutText(mAddShoppingCartBtn)
            }
            SalePageStatus.Normal -> {
                isEnabled = true
                setOnClickListener(null)
                mAddShoppingCartBtn.isEnabled = true
                mAddShoppingCartBtn.setSalePageWrapper(salePage)
                mAddShoppingCartBtn.setSalePageRegularOrder(regularSalePage)
                mAddShoppingCartBtn.setMemberCollectionIds(memberCollectionIds)
                mAddShoppingCartBtn.setAdditionalInfo(additionalInfo)
                mAddShoppingCartBtn.setEnablePromotionPrice(true)
                mAddShoppingCartBtn.setText(R.string.btn_label_addtocart)
                // Reapplied because the NoStart and SoldOut branches replace the background, and
                // this view may be rebound after one of them.
                CmsColor.getInstance().setAddShoppingCartButtonColor(mAddShoppingCartBtn)
            }
            else -> {
            }
        }
    }

    fun showProgressDialog() {
        // Guards against stacking a second show while an add is already in progress.
        if (progressDialog != null && !progressDialog!!.isShowing) {
            progressDialog!!.setTitle(R.string.add_cart_data_processing)
            progressDialog!!.show()
        }
    }
}
