/*
 * Hosts the login and registration screens as two tabs of a ViewPager. onCreateView builds
 * matching lists of fragments and titles (index 0 is login, index 1 is registration) and hands
 * them to FragmentsPagesAdapter, and the TabLayout takes its tabs from the pager.
 * newInstance(email) stores an email in the arguments so the login tab can be prefilled. onDestroy
 * hides the soft keyboard.
 */
package com.cydadex.radios.lared.fragment.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.view.adapter.FragmentsPagesAdapter

class UserFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_account, container, false)

        // The two lists are matched by index. Both titles are added between the two fragment adds,
        // yet the order still lines up: login, then registration.
        val fragments = ArrayList<Fragment>()
        val titles = ArrayList<String>()

        // The prefilled email comes from this fragment's arguments, else from the host activity's
        // intent. It is null when both lack it.
        fragments.add(LoginFragment.newInstance(arguments?.getString(EXTRA_EMAIL) ?: activity?.intent?.extras?.getString(Intent.EXTRA_EMAIL)))
        titles.add(getString(R.string.login))
        titles.add(getString(R.string.registration))
        fragments.add(RegistrationFragment.newInstance())

        // requireFragmentManager throws IllegalStateException if this fragment is not attached to
        // a manager.
        val adapter = FragmentsPagesAdapter(requireFragmentManager(), fragments, titles)

        val viewPager: ViewPager = view.findViewById(R.id.viewPager)
        viewPager.adapter = adapter

        val tabLayout: TabLayout = view.findViewById(R.id.tabs)
        tabLayout.setupWithViewPager(viewPager)

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // If activity is null, the cast of null to InputMethodManager throws. The catch turns that
        // into a printed stack trace, so destruction still completes.
        try {
            val focusedView = activity?.currentFocus
            val inputManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // When nothing has focus the token is null, and the hide request has no window to act
            // on.
            inputManager.hideSoftInputFromWindow(focusedView?.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object {
        /**
         * This is the argument key that newInstance(email) writes and onCreateView reads back.
         */
        val EXTRA_EMAIL = "email"

        fun newInstance(): UserFragment {
            return UserFragment()
        }

        /**
         * The email given here takes precedence over any email in the host activity's intent
         * extras.
         */
        fun newInstance(email: String): UserFragment {
            val args = Bundle()
            args.putString(EXTRA_EMAIL, email)

            val fragment = UserFragment()
            fragment.arguments = args

            return fragment
        }
    }


}
