/*
 * Plays a one-shot Lottie animation at startup and tells the hosting activity when it ends.
 * onViewCreated loads the asset, sets it to play once at 1.5x speed and attaches an end listener
 * before starting playback, so the end event is not missed. The activity receives that event by
 * implementing StartupAnimationListener.
 */
package ru.bridenia.apps.store.flowersshop.fragments

import android.animation.Animator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import ru.bridenia.apps.store.flowersshop.R

class StartupFragment : Fragment() {

    companion object {
        val TAG = "StartupFragment"
    }

    interface StartupAnimationListener {
        fun startupAnimationFinished()
    }

    /**
     * This is resolved from the current activity on each access. It is null when the fragment is
     * detached or the activity lacks the interface, and the callback is then skipped.
     */
    val listener: StartupAnimationListener?
        get() = activity as? StartupAnimationListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_statup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<LottieAnimationView>(R.id.startupAnimation).setAnimation("startup.json")
        this.view!!.findViewById<LottieAnimationView>(R.id.startupAnimation).repeatCount = 0
        this.view!!.findViewById<LottieAnimationView>(R.id.startupAnimation).speed = 1.5f
        this.view!!.findViewById<LottieAnimationView>(R.id.startupAnimation).addAnimatorListener(object :
            Animator.AnimatorListener
        {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                listener?.startupAnimationFinished()
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }
        })
        play()
    }

    private fun play() {
        view!!.findViewById<LottieAnimationView>(R.id.startupAnimation).playAnimation()
    }
}
