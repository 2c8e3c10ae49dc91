/*
 * Registers one order under the given promotion engine ids through the repository, picking the
 * online or in-store call by which order id is nonzero. The call is timed and its outcome goes to
 * the logger, then the Result returns unchanged; success always yields Registered.
 */
package com.torlanix.module.promotion.registration.domain

import com.torlanix.module.promotion.registration.data.RegistrationCampaignRepository
import kotlinx.coroutines.CancellationException

internal class RegisterOrderUseCase(
    private val repository: RegistrationCampaignRepository,
    private val apiLogger: RegistrationApiLogger = CrashlyticsRegistrationApiLogger(),
) {

    suspend operator fun invoke(
        order: OrderItem,
        promotionEngineIds: List<Long>,
    ): Result<RegisterStatus> {
        // 線上訂單以 tradesOrderGroupId 登記，門市訂單以 crmSalesOrderId 登記
        val channel = if (order.hasTradesOrderGroupId()) "online-register" else "instore-register"
        val startMs = System.currentTimeMillis()
        // runCatching also catches CancellationException, which is why it is checked below.
        val result = runCatching {
            if (order.hasTradesOrderGroupId()) {
                repository.onlineRegister(order.tradesOrderGroupId, promotionEngineIds)
            } else if (order.hasCrmSalesOrderId()) {
                repository.inStoreRegister(order.crmSalesOrderId, promotionEngineIds)
            } else {
                // With both ids 0 no repository call is made, yet the channel label stays
                // instore-register, so this failure is logged under that label.
                throw IllegalStateException(
                    "Unknown order source: tradesOrderGroupId=${order.tradesOrderGroupId}, " +
                        "crmSalesOrderId=${order.crmSalesOrderId}",
                )
            }
            RegisterStatus.Registered
        }
        // Wall-clock milliseconds around the repository call only; for example, start 1000 and end
        // 1250 gives 250.
        val durationMs = System.currentTimeMillis() - startMs
        result.onSuccess { apiLogger.logCall(channel, durationMs, true) }
        result.exceptionOrNull()?.let {
            // A cancelled caller is no failed registration: the cancellation goes on up.
            if (it is CancellationException) throw it
            // A failure logs twice: a call entry marked false, then the exception itself.
            apiLogger.logCall(channel, durationMs, false)
            apiLogger.logFailure(channel, it)
        }
        return result
    }
}
