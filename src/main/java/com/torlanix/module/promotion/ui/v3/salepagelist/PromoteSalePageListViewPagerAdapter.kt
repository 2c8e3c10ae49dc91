/*
 * Builds one PromoteSalePageListFragment per promotion group, keyed by group id, and keeps a
 * basket count per group for the tab titles. Neither setting groups nor setting badges notifies
 * the pager.
 */
package com.torlanix.module.promotion.ui.v3.salepagelist

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.torlanix.data.model.promotion.v3.PromotionEngineGroup

/** One page per promotion group; a group's tab title carries how many of its items are in the basket. */
class PromoteSalePageListViewPagerAdapter(private val fragment: Fragment) : FragmentStateAdapter(fragment) {

    class GroupTab(private val group: PromotionEngineGroup, private val badge: Int) {
        /**
         * A positive badge is appended, so a group titled Shoes with badge 2 reads Shoes (2); zero
         * or below shows the bare title.
         */
        fun getTitle(): String = if (badge > 0) "${group.title} ($badge)" else group.title

        fun getColorCode(): String? = group.colorCode

        fun getTagText(): String? = group.tagText
    }

    private var groups = emptyList<PromotionEngineGroup>()
    private val badges = mutableMapOf<String, Int>()

    fun setGroupList(groupList: List<PromotionEngineGroup>) {
        groups = groupList
    }

    /**
     * Badges are looked up by group id at each call, so titles reflect the latest
     * updateBadgeCount.
     */
    fun getWrappers(): List<GroupTab?>? = groups.map { GroupTab(it, badges[it.groupId] ?: 0) }

    fun resetBadgeCount() = badges.clear()

    fun updateBadgeCount(tabId: String, count: Int) {
        badges[tabId] = count
    }

    /**
     * Only fragments the child fragment manager already holds are returned, so pages not yet
     * created are absent.
     */
    fun getFragments(): List<PromoteSalePageListFragment> =
        fragment.childFragmentManager.fragments.filterIsInstance<PromoteSalePageListFragment>()

    fun findFragment(tabId: String) = getFragments().firstOrNull { it.getTabId() == tabId }

    override fun getItemCount() = groups.size

    /**
     * Ids come from the group id's hash, matching containsItem, so a reordered list keeps each
     * group's fragment.
     */
    override fun getItemId(position: Int) = groups[position].groupId.hashCode().toLong()

    override fun containsItem(itemId: Long) = groups.any { it.groupId.hashCode().toLong() == itemId }

    override fun createFragment(position: Int): Fragment = PromoteSalePageListFragment.newInstance(groups[position].groupId)
}
