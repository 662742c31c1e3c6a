/*
 * Binds Message items to rows; tapping a row's title or content copies that text to the clipboard.
 * The delete flag switches check mode on or off and decides whether each row's checkbox is
 * visible. checkList holds the selected adapter positions. It is cleared on entering or leaving
 * check mode and on select-all, and each of these redraws every row. Each checkbox change reports
 * to listener whether every row is now selected.
 */
package com.evbedex.opportunity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evbedex.opportunity.model.Message

import java.util.TreeSet

class ResultListAdapter: BaseQuickAdapter<Message, BaseViewHolder>(R.layout.item_result, mutableListOf()) {

    var delete = false
    var listener: MessageCheckListener? = null

    /**
     * The TreeSet keeps positions unique and in ascending order, and the fragment relies on this
     * to delete from the highest index down.
     */
    val checkList = TreeSet<Int>()

    fun startCheck() {
        delete = true
        checkList.clear()
        notifyDataSetChanged()
    }

    fun endCheck() {
        delete = false
        checkList.clear()
        notifyDataSetChanged()
    }

    fun allCheck(checked: Boolean) {
        checkList.clear()
        if(checked) {
            // Selects positions 0 to data.size-1; if data is empty, the set stays empty.
            for (i in 0 until data.size) {
                checkList.add(i)
            }
        }
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: Message) {
        val tvTitle = helper.getView<TextView>(R.id.tv_title)
        tvTitle.setText(item.title)
        tvTitle.setOnClickListener {
            // 获取剪贴板管理器：
            val cm: ClipboardManager = tvTitle.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 创建普通字符型ClipData
            val mClipData = ClipData.newPlainText(null, item.title)
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData)
            Toast.makeText(tvTitle.context, "标题已复制到剪贴板", Toast.LENGTH_SHORT).show()
        }

        val tvText = helper.getView<TextView>(R.id.tv_text)
        tvText.setText(item.content)
        tvText.setOnClickListener {
            // 获取剪贴板管理器：
            val cm: ClipboardManager = tvText.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 创建普通字符型ClipData
            val mClipData = ClipData.newPlainText(null, item.content)
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData)
            Toast.makeText(tvText.context, "内容已复制到剪贴板", Toast.LENGTH_SHORT).show()
        }

        helper.getView<TextView>(R.id.tv_word).setText("【" + item.word + "】")

        helper.getView<TextView>(R.id.tv_time).setText(item.source + "    " + item.time)

        if(delete) {
            helper.getView<CheckBox>(R.id.rb_check).visibility = View.VISIBLE
            // Row holders are reused, so the checked state is taken from checkList by position and
            // not kept on the view.
            helper.getView<CheckBox>(R.id.rb_check).isChecked = checkList.contains(helper.adapterPosition)
            helper.getView<CheckBox>(R.id.rb_check).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    if(isChecked) {
                        // adapterPosition is read when the checkbox changes, not when the row is
                        // bound.
                        checkList.add(helper.adapterPosition)
                    } else {
                        checkList.remove(helper.adapterPosition)
                    }

                    // Only the counts are compared: 3 checked of 3 rows reports true, 2 of 3
                    // reports false.
                    if(checkList.size < data.size) {
                        listener?.allCheck(false)
                    } else {
                        listener?.allCheck(true)
                    }
                }
            })
        } else {
            helper.getView<CheckBox>(R.id.rb_check).visibility = View.GONE
        }
    }

    /**
     * Implemented by the fragment to keep its select-all box in step with the row selection.
     */
    interface MessageCheckListener {
        fun allCheck(ifAll: Boolean)
    }
}
