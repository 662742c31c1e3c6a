/*
 * Drives the launcher activity under Robolectric and checks the record list against records seeded
 * into MMKV: rendering, the empty view, copying to the clipboard, selection mode, deletion and
 * Excel export. Every test calls open() first, because open() sets the screen that all view
 * lookups use. The checks run only after the main looper is idled, so that posted work has
 * finished.
 */
package com.evbedex.opportunity

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evbedex.opportunity.model.Message
import com.evbedex.opportunity.model.Opportunity
import com.evbedex.opportunity.utils.ExcelUtil
import com.evbedex.opportunity.utils.JSONHelper
import com.tencent.mmkv.MMKV

import java.io.File

import jxl.Workbook

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp") // room for every row
class RecordScreenTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var screen: View

    /**
     * The WordManager singleton lives across tests in the same JVM, so without this reset a test
     * would see records loaded by an earlier test.
     */
    @Before
    fun forgetLoadedRecords() {
        WordManager.instance.initMessage = false
        WordManager.instance.messageList.clear()
    }

    /** Stores one record per title, then starts the launcher activity. */
    private fun open(vararg titles: String) {
        // With no titles nothing is written, and the screen shows whatever the store already
        // holds; Robolectric clears preferences between tests, so that is empty unless this test
        // stored records earlier.
        if (titles.isNotEmpty()) {
            val op = Opportunity()
            op.list = titles.map { Message(it, "$it 内容", "关键", "来源", "12-01") }.toMutableList()
            // MMKV needs a context before defaultMMKV() is called; the activity initializes it
            // again later.
            MMKV.initialize(app)
            MMKV.defaultMMKV().encode(WordManager.KEY_OP, JSONHelper.objToJson(op))
        }
        // setup() takes the activity through create, start and resume; screen is the content view
        // that MainActivity added the fragment to.
        screen = Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById(android.R.id.content)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun view(id: Int): View = screen.findViewById(id)

    /**
     * Only rows laid out as children are counted, which is why the class asks for a 1000dp-tall
     * screen.
     */
    private fun rows(): List<View> = (view(R.id.recyclerview) as RecyclerView).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    private fun box(row: View): CheckBox = row.findViewById(R.id.rb_check)

    /** Visibility of the menu icon, 完成 and the bottom bar. */
    private fun selectionBars() = listOf(R.id.iv_menu, R.id.tv_finish, R.id.layout_bottom).map { view(it).visibility }

    /**
     * Idling lets any work the click posted to the main looper run before the assertions.
     */
    private fun click(v: View) {
        v.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Reads the stored JSON back and fails with a null pointer if nothing was stored.
     */
    private fun storedTitles() = JSONHelper.jsonToObject(MMKV.defaultMMKV().decodeString(WordManager.KEY_OP), Opportunity::class.java)!!.list!!.map { it.title }

    @Test
    fun startShowsOneRowPerStoredRecord() {
        open("甲", "乙")
        assertEquals(listOf("甲", "乙"), rows().map { text(it, R.id.tv_title) })
        val row = rows()[0]
        // For the seed 甲 the keyword shows as 【关键】, and the source and time are joined by four
        // spaces.
        assertEquals(listOf("甲 内容", "【关键】", "来源    12-01"), listOf(R.id.tv_text, R.id.tv_word, R.id.tv_time).map { text(row, it) })
    }

    @Test
    fun nothingStoredShowsEmptyView() {
        open()
        // With nothing stored the list has a single child, a view group whose first child is the
        // text view reading 暂无数据.
        val empty = (rows().single() as ViewGroup).getChildAt(0) as TextView
        assertEquals("暂无数据", empty.text.toString())
    }

    @Test
    fun tappingTitleOrContentCopiesIt() {
        open("甲")
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        click(rows()[0].findViewById(R.id.tv_title))
        assertEquals("甲", clipboard.primaryClip!!.getItemAt(0).text)
        click(rows()[0].findViewById(R.id.tv_text))
        assertEquals("甲 内容", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("内容已复制到剪贴板", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun selectionModeAndSelectAll() {
        open("甲", "乙", "丙")
        click(view(R.id.iv_menu))
        assertTrue(rows().all { box(it).visibility == View.VISIBLE })
        // In selection mode the menu icon hides, while 完成 and the bottom bar appear.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE), selectionBars())

        val all = view(R.id.cb_all) as CheckBox
        click(all)
        assertTrue(rows().all { box(it).isChecked })
        click(all)
        assertTrue(rows().none { box(it).isChecked })
        // After a select-all, unchecking one row must also clear the select-all box.
        click(all)
        click(box(rows()[1]))
        assertFalse(all.isChecked)

        click(view(R.id.tv_finish))
        assertTrue(rows().all { box(it).visibility == View.GONE })
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), selectionBars())
    }

    @Test
    fun deleteRemovesCheckedRowsEverywhere() {
        open("甲", "乙", "丙")
        click(view(R.id.iv_menu))
        // Deleting with nothing checked keeps all three rows but still leaves selection mode.
        click(view(R.id.qrb_del))
        assertEquals(3, rows().size)
        assertEquals(View.GONE, view(R.id.layout_bottom).visibility)

        click(view(R.id.iv_menu))
        click(box(rows()[0]))
        click(box(rows()[2]))
        click(view(R.id.qrb_del))
        // Deleting 甲 and 丙 must show up in the list, in the shared singleton and in the store.
        assertEquals(listOf("乙"), rows().map { text(it, R.id.tv_title) })
        assertEquals(listOf("乙"), WordManager.instance.messageList.map { it.title })
        assertEquals(listOf("乙"), storedTitles())
        assertEquals(View.GONE, view(R.id.layout_bottom).visibility)

        // Clearing the singleton and reopening proves the deletion was persisted, because the rows
        // can now come only from the store.
        forgetLoadedRecords()
        open()
        assertEquals(listOf("乙"), rows().map { text(it, R.id.tv_title) })
    }

    @Test
    fun exportWritesHeaderAndRecordsToExcel() {
        open("甲", "乙")
        click(view(R.id.iv_export))
        // The export writes into the app's files directory.
        val file = File(app.filesDir, ExcelUtil.FILE_NAME)
        val sheet = Workbook.getWorkbook(file).getSheet(0)
        // Each row's cells become strings, so the header and both records compare as plain lists.
        val cells = (0 until sheet.rows).map { r -> sheet.getRow(r).map { it.contents } }
        assertEquals(listOf(listOf("标题", "内容", "关键词", "来源", "时间"), listOf("甲", "甲 内容", "关键", "来源", "12-01"), listOf("乙", "乙 内容", "关键", "来源", "12-01")), cells)
        assertEquals("已导出到 " + file.path, ShadowToast.getTextOfLatestToast())
    }
}
