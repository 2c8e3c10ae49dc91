/*
 * Shows a single text view whose text is the member setting title filled with the route's country
 * code and cell phone.
 */
package com.torlanix.memberzone

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.torlanix.base.router.args.MemberZoneSettingArgs
import com.torlanix.module.login.R
import com.torlanix.nineyirouter.routeargs.routeArgs

/** The member's must-fill settings page after registration (its form belongs to the member-zone work). */
class MemberZoneSettingFragment : Fragment() {
    /**
     * Arguments come from the route, so the fragment has to be opened through a route carrying
     * MemberZoneSettingArgs.
     */
    private val args: MemberZoneSettingArgs by routeArgs()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            text = getString(R.string.member_setting_title, args.countryCode, args.cellPhone)
        }
}
