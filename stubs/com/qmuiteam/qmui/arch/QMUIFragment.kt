// Stand-in for QMUIFragment of com.qmuiteam:arch, which no registry here serves: an androidx Fragment whose
// view is what its abstract onCreateView() returns.
package com.qmuiteam.qmui.arch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

abstract class QMUIFragment : Fragment() {

    protected abstract fun onCreateView(): View

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        onCreateView()
}
