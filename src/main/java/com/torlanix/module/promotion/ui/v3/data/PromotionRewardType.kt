/*
 * Enumerates the two reward kinds, Promote and RewardPoint, with no data attached.
 */
package com.torlanix.module.promotion.ui.v3.data

enum class PromotionRewardType { Promote, RewardPoint }
