/*
 * Loads the supported schools from the backend, sorts them, and shows their names in a ListView. A
 * tap starts LoginWebActivity for that school through an activity-result launcher. Only a
 * RESULT_OK from it is passed back up, and then this screen finishes too. Click positions index
 * straight into schools, so schools and the adapter must always be refilled together, as show
 * does.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.baidu.homework.common.net.Net
import com.baidu.homework.common.net.NetError
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.schedule_import.bean.AdapterInfo
import com.lantatec.yzune.wakeupschedule.schedule_import.bean.SchoolInfo

/**
 * Picks the school whose system the timetable is imported from (the list comes from the backend),
 * then logs in to it ([LoginWebActivity]). Its result is the id of the table the courses went to
 * ("id") with "extra_from_school_list".
 */
class SchoolListActivity : AppCompatActivity() {
    /**
     * Kept in the same order as the adapter's names, so a click position picks the matching
     * school.
     */
    private val schools = mutableListOf<SchoolInfo>()
    private lateinit var adapter: ArrayAdapter<String>
    private lateinit var tvEmpty: TextView

    /**
     * Registered as a field initializer, before the activity is created, as the result API
     * requires. A cancelled login leaves this screen open. A missing id in the returned intent
     * becomes -1.
     */
    private val loginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, Intent().putExtra("id", it.data?.getIntExtra("id", -1) ?: -1)
                .putExtra(EXTRA_FROM_SCHOOL_LIST, true))
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_school_list)
        tvEmpty = findViewById(R.id.tv_empty)
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, mutableListOf())
        val list = findViewById<ListView>(R.id.school_list)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ -> openSchool(schools[position]) }
        Net.request(this, SchoolListRequest(), object : Net.SuccessListener<AdapterInfo>() {
            override fun onResponse(response: AdapterInfo?) {
                // A null response or null data is shown as an empty list, which show reports with
                // the empty text.
                show(response?.data.orEmpty())
            }
        }, object : Net.ErrorListener() {
            override fun onErrorResponse(error: NetError) {
                // On a failed request the list stays empty and only the message text changes.
                tvEmpty.setText(R.string.import_school_list_failed)
            }
        })
    }

    private fun show(list: List<SchoolInfo>) {
        schools.clear()
        // Sorted by sortKey before the names are built, so both lists share one order.
        schools += list.sortedBy { it.sortKey }
        adapter.clear()
        adapter.addAll(schools.map { it.name })
        tvEmpty.setText(if (schools.isEmpty()) R.string.import_school_list_empty else R.string.import_school_list_pick)
    }

    private fun openSchool(school: SchoolInfo) {
        loginLauncher.launch(
            Intent(this, LoginWebActivity::class.java)
                .putExtra(LoginWebActivity.EXTRA_SCHOOL_NAME, school.name)
                .putExtra(LoginWebActivity.EXTRA_URL, school.url)
                .putExtra(LoginWebActivity.EXTRA_TYPE, school.type.orEmpty())
                .putExtra(LoginWebActivity.EXTRA_IMPORT_TYPE, school.importType)
        )
    }

    companion object {
        const val EXTRA_FROM_SCHOOL_LIST = "extra_from_school_list"
    }
}
