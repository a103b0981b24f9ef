/*
 * Hosts a web view in which the user reaches their timetable page; the import button fetches a
 * parser script by school name and type and runs it in that page. The script reports back through
 * a registered page action. onParseResult either shows the guide banner, or turns the classes into
 * CourseBean rows, saves them through the shared ImportViewModel on the IO dispatcher, and
 * finishes the host activity. The web view lives from onViewCreated to onDestroyView.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import.v2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.baidu.homework.activity.web.actions.WebAction
import com.baidu.homework.common.net.Net
import com.baidu.homework.common.net.NetError
import com.baidu.homework.common.ui.widget.HybridWebView
import com.google.gson.Gson
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.aaa.model.ScriptEnpluginBean
import com.lantatec.yzune.wakeupschedule.bean.CourseBean
import com.lantatec.yzune.wakeupschedule.schedule_import.ImportViewModel
import com.lantatec.yzune.wakeupschedule.schedule_import.WeekTextFormatter
import com.lantatec.yzune.wakeupschedule.schedule_import.bean.DxClassItem
import com.lantatec.yzune.wakeupschedule.schedule_import.bean.DxParseBean
import com.lantatec.yzune.wakeupschedule.utils.ViewUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import tracking.EventTracker

/**
 * Shows the school system's pages ([ParserCacheHybridWebView]); on "import" it runs the school's
 * parser script on the page shown. The script answers through the page action "parseResult" with
 * a [DxParseBean]: its classes are saved as a new table and the activity ends with that table's
 * id; a failure (errNo 1 no timetable, 2 invalid, 3 parse failed, or no classes) shows the
 * [ImportGuideBanner] in its state.
 */
class ParserFragment : Fragment() {
    /**
     * Shared with the host activity, which sets importType, importSource and tableName before
     * adding this fragment.
     */
    private val importViewModel: ImportViewModel by activityViewModels()
    /**
     * Null before onViewCreated and after onDestroyView, so every use goes through a safe call.
     */
    var webView: ParserCacheHybridWebView? = null
        private set
    private lateinit var guideBanner: ImportGuideBanner

    /**
     * Read on each use from the arguments set in newInstance; requireArguments throws if those
     * arguments are absent.
     */
    private val schoolName get() = requireArguments().getString(ARG_SCHOOL).orEmpty()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_parser, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        guideBanner = view.findViewById(R.id.import_guide_banner)
        guideBanner.setOnExpandedChangeListener(::reportGuideBannerState)
        val web = ParserCacheHybridWebView(requireContext())
        view.findViewById<FrameLayout>(R.id.web_container).addView(
            web, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )
        webView = web
        // One action object serves both registered names. A null params object is parsed as an
        // empty JSON object instead of failing.
        val resultAction = object : WebAction() {
            override fun onAction(activity: Activity?, params: JSONObject?, callback: HybridWebView.ReturnCallback?) {
                onParseResult(Gson().fromJson((params ?: JSONObject()).toString(), DxParseBean::class.java))
            }
        }
        web.registerHereditaryAction("parseResult", resultAction)
        web.registerHereditaryAction("wakeup_parseResult", resultAction)
        web.loadUrl(requireArguments().getString(ARG_URL).orEmpty())
        view.findViewById<View>(R.id.btn_import).setOnClickListener { runParser() }
    }

    override fun onDestroyView() {
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    /** Fetches the school's parser script and runs it on the page shown. */
    fun runParser() {
        // Hides any earlier failure before the new attempt.
        guideBanner.visibility = View.GONE
        Net.request(requireContext(), ScriptEnpluginBean.ScriptEnpluginRequest.create(schoolName,
            requireArguments().getString(ARG_TYPE).orEmpty()), object : Net.SuccessListener<ScriptEnpluginBean>() {
            override fun onResponse(response: ScriptEnpluginBean?) {
                val script = response?.data.orEmpty()
                // An empty or missing script is treated as the page being unavailable, the same as
                // a network error.
                if (script.isEmpty()) showFailure(ImportGuideState.PAGE_UNAVAILABLE, null)
                else webView?.evaluateJavascript(script, null)
            }
        }, object : Net.ErrorListener() {
            override fun onErrorResponse(error: NetError) {
                showFailure(ImportGuideState.PAGE_UNAVAILABLE, null)
            }
        })
    }

    private fun onParseResult(result: DxParseBean) {
        val classes = result.dataArray.orEmpty()
        if (result.errNo != 0 || classes.isEmpty()) {
            // A success code with no classes is shown as code 1, the no-timetable state. Any other
            // nonzero code goes to fromCode with the script's errMsg as the text. Example: errNo 0
            // with an empty dataArray gives fromCode(1).
            showFailure(ImportGuideState.fromCode(if (result.errNo == 0) 1 else result.errNo), result.errMsg)
            return
        }
        // setData has to come before saveSchedule, which runs next with the courses stored as JSON
        // under courseList.
        importViewModel.setData(Gson().toJson(mapOf("courseList" to toCourses(classes))))
        // The save runs on the IO dispatcher. If the fragment has been detached by the time it
        // returns, activity is null and no result is set.
        lifecycleScope.launch {
            val id = withContext(Dispatchers.IO) { importViewModel.saveSchedule() }
            val activity = activity ?: return@launch
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("id", id))
            activity.finish()
        }
    }

    private fun showFailure(state: ImportGuideState, description: String?) {
        guideBanner.showState(state, description)
        guideBanner.visibility = View.VISIBLE
    }

    /** Each class becomes a course; each of its times a slot per run of weeks. */
    private fun toCourses(classes: List<DxClassItem>): List<CourseBean> {
        val application = requireActivity().application
        // Each class gets id index + 1, and all of its rows share that id. The color is picked by
        // id % 9, so classes 1 and 10 get the same preset.
        return classes.flatMapIndexed { index, item ->
            val id = index + 1
            val color = "#" + Integer.toHexString(ViewUtils.getPresetColor(application, id % 9))
            // Weeks are deduplicated and sorted because toWeekBeans expects ascending input. The
            // step is endNode - startNode + 1, so nodes 3..4 give step 2. Example: weeks 1,3,5,6
            // become one row for 1-5 on odd weeks (type 1) and one row for 6-6 (type 0).
            item.classTimeLoc.orEmpty().flatMap { loc ->
                WeekTextFormatter.toWeekBeans(loc.weeks.orEmpty().distinct().sorted().toMutableList()).map { weeks ->
                    CourseBean(id, item.courseName.orEmpty(), loc.day, loc.room.orEmpty(), loc.teacher.orEmpty(), loc.startNode,
                        loc.endNode - loc.startNode + 1, weeks.start, weeks.end, weeks.type, color, 0)
                }
            }
        }
    }

    /** The import guide banner was opened or closed in this state. */
    fun reportGuideBannerState(state: ImportGuideState, expanded: Boolean) {
        EventTracker.track("import_guide_banner", "state", state.name, "expanded", expanded, "school", schoolName)
    }

    companion object {
        private const val ARG_SCHOOL = "school"
        private const val ARG_URL = "url"
        private const val ARG_TYPE = "type"

        /**
         * The only place the arguments read by this fragment are set.
         */
        fun newInstance(schoolName: String, url: String, type: String) = ParserFragment().apply {
            arguments = bundleOf(ARG_SCHOOL to schoolName, ARG_URL to url, ARG_TYPE to type)
        }
    }
}
