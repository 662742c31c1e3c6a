/*
 * Hosts the record screen: it initializes MMKV before the fragment can read the store, and adds
 * RecordFragment only on a fresh start, because a restored state re-creates it.
 */
package com.evbedex.opportunity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.tencent.mmkv.MMKV

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MMKV.initialize(this)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, RecordFragment()).commit()
        }
    }
}
