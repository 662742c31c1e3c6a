/*
 * Exports records to an .xls sheet using JXL, then shows a toast with the file's path.
 */
package com.evbedex.opportunity.utils

import android.content.Context
import android.widget.Toast

import com.evbedex.opportunity.model.Message

import java.io.File

import jxl.Workbook
import jxl.write.Label

object ExcelUtil {

    const val FILE_NAME = "opportunity.xls"
    private val HEADER = arrayOf("标题", "内容", "关键词", "来源", "时间")

    /**
     * Writes a header row and one row per message, in list order, to FILE_NAME in dir.
     */
    fun exportExcel(context: Context?, dir: String, list: List<Message>) {
        val file = File(dir, FILE_NAME)
        val book = Workbook.createWorkbook(file)
        val sheet = book.createSheet("记录", 0)
        HEADER.forEachIndexed { column, text -> sheet.addCell(Label(column, 0, text)) }
        // The row index is shifted by one because row 0 holds the header, and a null field becomes
        // an empty cell.
        list.forEachIndexed { row, m ->
            arrayOf(m.title, m.content, m.word, m.source, m.time).forEachIndexed { column, text ->
                sheet.addCell(Label(column, row + 1, text ?: ""))
            }
        }
        // The cells reach the file only on write(); close() then releases the workbook.
        book.write()
        book.close()
        Toast.makeText(context, "已导出到 " + file.path, Toast.LENGTH_SHORT).show()
    }
}
