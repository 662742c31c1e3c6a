/*
 * Shows the saved Message records in a list and lets the user select and delete them. On first
 * display it loads the Opportunity stored as JSON in MMKV under WordManager.KEY_OP into the shared
 * WordManager.instance.messageList, then gives the adapter a copy of that list. The menu icon puts
 * ResultListAdapter into check mode and shows the bottom bar; the finish button, or a completed
 * delete, turns check mode off again. A delete rebuilds the list from the stored JSON minus the
 * checked positions, then writes the result to the adapter, the shared list and MMKV, in that
 * order.
 */
package com.evbedex.opportunity

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.arch.QMUIFragment
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.tencent.mmkv.MMKV
import com.evbedex.opportunity.model.Message
import com.evbedex.opportunity.model.Opportunity
import com.evbedex.opportunity.utils.ExcelUtil
import com.evbedex.opportunity.utils.JSONHelper

class RecordFragment : QMUIFragment() {

    lateinit var recyclerview: RecyclerView
    lateinit var adapter: ResultListAdapter
    var init = false

    lateinit var ivExport: ImageView
    lateinit var ivMenu: ImageView
    lateinit var tvFinish: TextView
    lateinit var layoutBottom: LinearLayout
    lateinit var cbAll: CheckBox
    lateinit var qrbDel: QMUIRoundButton

    override fun onCreateView(): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.fragment_record, null)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        this.recyclerview = view.findViewById(R.id.recyclerview)
        recyclerview.layoutManager = LinearLayoutManager(context)
        adapter = ResultListAdapter()
        recyclerview.adapter = adapter
        // initMessage is set only when a stored Opportunity was parsed, so while nothing is stored
        // each new view tries the read again; updateRecord runs on both paths.
        if(!WordManager.instance.initMessage) {
            initData()
            updateRecord()
        } else {
            updateRecord()
        }
        init = true

        ivExport = view.findViewById(R.id.iv_export)
        ivMenu = view.findViewById(R.id.iv_menu)
        tvFinish = view.findViewById(R.id.tv_finish)
        layoutBottom = view.findViewById(R.id.layout_bottom)
        cbAll = view.findViewById(R.id.cb_all)
        qrbDel = view.findViewById(R.id.qrb_del)

        ivExport.setOnClickListener {
            // Exports the shared messageList, not the adapter's copy, into the app's private files
            // directory.
            ExcelUtil.exportExcel(context, context!!.filesDir.path, WordManager.instance.messageList)
        }

        ivMenu.setOnClickListener {
            ivMenu.visibility = View.GONE
            tvFinish.visibility = View.VISIBLE
            layoutBottom.visibility = View.VISIBLE
            adapter.startCheck()
        }

        tvFinish.setOnClickListener {
            ivMenu.visibility = View.VISIBLE
            tvFinish.visibility = View.GONE
            layoutBottom.visibility = View.GONE
            adapter.endCheck()
        }

        cbAll.setOnClickListener {
            if (cbAll.isChecked) {
                adapter.allCheck(true)
            } else {
                adapter.allCheck(false)
            }
        }

        qrbDel.setOnClickListener {
            doDelete()
        }

        // The adapter calls this on every row checkbox change. Setting isChecked in code does not
        // fire cbAll's click listener, so it does not call allCheck and reset the selection.
        adapter.listener = object : ResultListAdapter.MessageCheckListener {
            override fun allCheck(ifAll: Boolean) {
                cbAll.isChecked = ifAll
            }
        }
    }

    private fun doDelete() {
        // checkList holds adapter positions but is applied to the list read back from MMKV, so the
        // two must have the same order.
        val op = JSONHelper.jsonToObject(MMKV.defaultMMKV().decodeString(WordManager.KEY_OP), Opportunity::class.java)
        if(op != null) {
            val list = op.list!!
            val listFinal = mutableListOf<Message>()
            listFinal.addAll(list)
            val checkList = adapter.checkList
            // checkList is a TreeSet, so going from its last element removes the highest index
            // first and the lower indices stay valid. For example, with {1,3} checked in
            // [a,b,c,d], removing 3 gives [a,b,c] and removing 1 gives [a,c].
            for(i in 0 until checkList.size) {
                listFinal.removeAt(checkList.elementAt(checkList.size - 1 - i))
            }
            // 更新视图
            adapter.setNewInstance(listFinal)
            // 更新本地缓存
            WordManager.instance.messageList.clear()
            WordManager.instance.messageList.addAll(listFinal)

            val opportunity = Opportunity()
            opportunity.list = listFinal
            // Saved under the same key, so the next initData reads the shortened list.
            MMKV.defaultMMKV().encode(WordManager.KEY_OP, JSONHelper.objToJson(opportunity))

            // 重置view
            ivMenu.visibility = View.VISIBLE
            tvFinish.visibility = View.GONE
            layoutBottom.visibility = View.GONE
            adapter.endCheck()
        }
    }

    private fun initData() {
        val op = JSONHelper.jsonToObject(MMKV.defaultMMKV().decodeString(WordManager.KEY_OP), Opportunity::class.java)
        if(op != null) {
            WordManager.instance.messageList.clear()
            WordManager.instance.messageList.addAll(op.list!!)
            WordManager.instance.initMessage = true
        }
    }

    fun updateRecord() {
        val listTemp = WordManager.instance.messageList
        // When the shared list is empty, only the empty view is set and the adapter's data is left
        // unchanged.
        if(listTemp.isEmpty()) {
            initEmpty()
        } else {
            // Copying means clear and addAll on the shared list in initData and doDelete do not
            // change the adapter's data directly.
            val listFinal = mutableListOf<Message>()
            listFinal.addAll(listTemp)
            adapter.setNewInstance(listFinal)
            adapter.notifyDataSetChanged()
            recyclerview.scrollToPosition(0)
        }
    }

    // 空列表视图
    fun initEmpty() {
        // Any exception while building or attaching the empty view is caught and ignored.
        try {
            val textView = TextView(activity)
            textView.setText("暂无数据")
            textView.gravity = Gravity.CENTER
            adapter.setEmptyView(textView)
        } catch (e: Exception) {
        }
    }
}
