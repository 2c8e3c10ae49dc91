/*
 * Runs the offline coupon use flow. The repository sends a verify request with the stored member
 * code and last known location and turns failures into CouponVerifyException. The view model turns
 * a verified copy into a barcode and QR code of its verify code. Results reach the screen through
 * LiveData fields for progress, the verified detail, the barcodes and the verify error.
 */
package com.torlanix.module.coupon.ui.use.offline

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.torlanix.base.repo.LastLocationPrefs
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.member.MemberStorage
import com.torlanix.module.coupon.R
import com.torlanix.module.coupon.service.CouponApiService
import com.torlanix.module.coupon.service.CouponVerifiedDetail
import com.torlanix.module.coupon.service.CouponVerifyException
import com.torlanix.module.coupon.service.CouponVerifyRequest
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponOfflineUseActivityInfo
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponOfflineUseDisplayData
import com.torlanix.module.login.checksum.SingleLiveEvent
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

interface BrightnessManager {
    fun restoreBrightness()
    fun setMaxBrightness()
}

/**
 * loadData sets Loading when a verify starts and Done when it ends, whether it succeeded or
 * failed.
 */
enum class ProgressStatus { Loading, Done }

/** The barcode (Code 128) and QR code of a verify code. */
class CouponBarcodes(val code: String, val barcode: Bitmap, val qrCode: Bitmap)

class CouponBarcodeGenerator(private val context: Context) {
    fun generate(code: String): CouponBarcodes {
        // Width is the screen width in pixels, at least 320. A 1080 px screen gives a 1080 by 270
        // barcode and a 540 by 540 QR code, and a 240 px screen is raised to 320 by 80 and 160 by
        // 160.
        val width = context.resources.displayMetrics.widthPixels.coerceAtLeast(320)
        return CouponBarcodes(
            code,
            encode(code, BarcodeFormat.CODE_128, width, width / 4),
            encode(code, BarcodeFormat.QR_CODE, width / 2, width / 2),
        )
    }

    private fun encode(code: String, format: BarcodeFormat, width: Int, height: Int): Bitmap {
        // The bitmap takes the matrix's own dimensions rather than the requested ones, and an
        // encoding failure throws out of generate.
        val matrix = MultiFormatWriter().encode(code, format, width, height)
        // Pixels are filled row by row: index i is column i % width of row i / width, so with
        // width 100, i = 250 is column 50 of row 2.
        val pixels = IntArray(matrix.width * matrix.height) { i ->
            if (matrix.get(i % matrix.width, i / matrix.width)) Color.BLACK else Color.WHITE
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }
}

/** Verifies the member's copy with the server, sending the member's last known location. */
class CouponOfflineUseRepo(
    private val couponService: CouponApiService,
    private val lastLocationPrefs: LastLocationPrefs,
    private val context: Context,
) {
    /**
     * Any transport or parse error becomes GET_DATA_ERROR with the data-error text, while a
     * received answer that is not Success or has no Data is mapped by fromServer.
     */
    fun verify(info: CouponOfflineUseActivityInfo): Single<CouponVerifiedDetail> =
        couponService.verifyCoupon(
            NyConfigV2.shopId,
            info.couponId,
            CouponVerifyRequest(
                MemberStorage.getMemberCode(),
                info.userCouponId,
                info.verificationType.name,
                lastLocationPrefs.latitude,
                lastLocationPrefs.longitude,
            ),
        ).onErrorResumeNext {
            // This handler sits before map, so the CouponVerifyException that map throws for a
            // server failure is not turned into GET_DATA_ERROR.
            Single.error(CouponVerifyException(CouponVerifyException.ErrorCode.GET_DATA_ERROR, context.getString(R.string.coupon_offline_error_data_error_msg)))
        }.map { answer ->
            if (answer.ReturnCode != "Success" || answer.Data == null) {
                throw CouponVerifyException.fromServer(answer.ReturnCode, answer.Message, answer.DisplayCode)
            }
            answer.Data
        }
}

class CouponOfflineUseViewModel(
    private val activityInfo: CouponOfflineUseActivityInfo,
    displayData: CouponOfflineUseDisplayData,
    private val repo: CouponOfflineUseRepo,
    private val couponBarcodeGenerator: CouponBarcodeGenerator,
) : ViewModel() {
    val displayData: LiveData<CouponOfflineUseDisplayData?> = MutableLiveData(displayData)
    val verifiedDetail = MutableLiveData<CouponVerifiedDetail?>()
    val barcodes = MutableLiveData<CouponBarcodes>()
    val verifyError = SingleLiveEvent<CouponVerifyException>()
    val progressStatus = MutableLiveData<ProgressStatus>()
    private val disposables = CompositeDisposable()

    fun loadData() {
        progressStatus.value = ProgressStatus.Loading
        disposables.add(
            repo.verify(activityInfo)
                .map { it to couponBarcodeGenerator.generate(it.verifyCode) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (detail, codes) ->
                    progressStatus.value = ProgressStatus.Done
                    // Written into the activityInfo the caller passed in, so the caller also sees
                    // the redeemed state after a verify.
                    activityInfo.isRedeemed = detail.isUsed
                    verifiedDetail.value = detail
                    barcodes.value = codes
                }, { error ->
                    progressStatus.value = ProgressStatus.Done
                    // Errors that are not a CouponVerifyException, such as a barcode encoding
                    // failure, are reported as UNKNOWN.
                    verifyError.value = error as? CouponVerifyException
                        ?: CouponVerifyException(CouponVerifyException.ErrorCode.UNKNOWN)
                }),
        )
    }

    override fun onCleared() = disposables.clear()
}

class CouponOfflineUseVMFactory(
    private val activityInfo: CouponOfflineUseActivityInfo,
    private val displayData: CouponOfflineUseDisplayData,
    private val repo: CouponOfflineUseRepo,
    private val couponBarcodeGenerator: CouponBarcodeGenerator,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        CouponOfflineUseViewModel(activityInfo, displayData, repo, couponBarcodeGenerator) as T
}
