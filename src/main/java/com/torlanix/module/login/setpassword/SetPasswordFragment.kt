/*
 * Shows the set-password page as a single text view titled with the country code and phone from
 * its route arguments.
 */
package com.torlanix.module.login.setpassword

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.torlanix.module.login.R
import com.torlanix.nineyirouter.routeargs.argsgen.SetPasswordArgs
import com.torlanix.nineyirouter.routeargs.routeArgs

/** The set-password page of the login flow (its form belongs to the member-zone work). */
class SetPasswordFragment : Fragment() {
    /**
     * Read lazily through routeArgs, so the arguments are first touched in onCreateView.
     */
    private val args: SetPasswordArgs by routeArgs()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            // set_password_title takes the country code, then the phone, as its two format
            // arguments.
            text = getString(R.string.set_password_title, args.countryCode, args.cellPhone)
        }
}
