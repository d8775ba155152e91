/*
 * Wires up the maintenance screen in onViewCreated. The Refresh button is bound to the listener,
 * and the Lottie view loads the maintenance.json asset and loops it. The fragment holds no state
 * and takes no arguments.
 */
package ru.bridenia.apps.store.flowersshop.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import ru.bridenia.apps.store.flowersshop.R

/**
 * Forwards Refresh taps to the activity's MaintenanceFragmentEventListener while showing a
 * maintenance animation. The listener is the host activity, so the fragment can be recreated.
 */
class MaintenanceFragment : Fragment() {

    /**
     * Null when the host activity does not implement the interface, in which case Refresh taps are
     * ignored.
     */
    val eventListener get() = activity as? MaintenanceFragmentEventListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.maintenance_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.buttonRefresh).setOnClickListener { eventListener?.maintenanceOnRefresh() }
        // Lottie's setAnimation(String) loads the animation by file name from the app's assets.
        requireView().findViewById<LottieAnimationView>(R.id.networkLoadingPlaceholderAnimation).setAnimation("maintenance.json")
        // An INFINITE repeat count keeps the animation looping for as long as the view exists.
        requireView().findViewById<LottieAnimationView>(R.id.networkLoadingPlaceholderAnimation).repeatCount = LottieDrawable.INFINITE
        requireView().findViewById<LottieAnimationView>(R.id.networkLoadingPlaceholderAnimation).playAnimation()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


    }



    companion object {

        /**
         * No arguments are set, so there is nothing for a recreated instance to restore.
         */
        fun newInstance(): MaintenanceFragment {
            return MaintenanceFragment()
        }

        const val TAG = "MaintenanceFragment"
    }

}
