package com.lantatec.yzune.wakeupschedule.schedule_import

import androidx.appcompat.app.AppCompatActivity

/**
 * The school list of the timetable import (issue 11 writes it: pick a school, log in, parse, save
 * the table). Until it lands this one only lets the calendar's empty state compile: it shows
 * nothing and returns no result.
 */
class SchoolListActivity : AppCompatActivity()
