package com.lantatec.yzune.wakeupschedule.schedule_import

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.schedule_import.v2.ParserFragment

/**
 * The school system's pages, where the user logs in and opens the timetable, which the parser
 * ([ParserFragment]) then reads and saves as a new table. Its result is that table's "id".
 */
class LoginWebActivity : AppCompatActivity() {
    val importViewModel: ImportViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_web)
        val schoolName = intent.getStringExtra(EXTRA_SCHOOL_NAME).orEmpty()
        title = schoolName
        importViewModel.importType = intent.getStringExtra(EXTRA_IMPORT_TYPE).orEmpty()
        // The school name serves as the import source, the new table's name and the title.
        importViewModel.importSource = schoolName
        importViewModel.tableName = schoolName
        JxustImportFix.apply(this)
        // After a recreation, the fragment manager restores the parser itself, so it is added only
        // on the first creation.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, ParserFragment.newInstance(
                    schoolName, intent.getStringExtra(EXTRA_URL).orEmpty(), intent.getStringExtra(EXTRA_TYPE).orEmpty()))
                .commitNow()
        }
    }

    companion object {
        const val EXTRA_SCHOOL_NAME = "school_name"
        const val EXTRA_URL = "url"
        const val EXTRA_TYPE = "type"
        const val EXTRA_IMPORT_TYPE = "import_type"
    }
}
