package com.dradenor.doc_common.data

import com.dradenor.doc_common.common.model.net.v1.DxappDocconvertSubmit

/** The outcome of a submit: the state it leaves the conversion in, the server's id and reply. */
class ConvertReporter {
    /**
     * UNKNOWN, "" and null until a submit sets them.
     */
    private var state: ConvertState = ConvertState.UNKNOWN
    private var id: String = ""
    private var submit: DxappDocconvertSubmit? = null

    fun setState(state: ConvertState) { this.state = state }
    fun getState(): ConvertState = state
    fun setId(id: String) { this.id = id }
    fun getId(): String = id
    fun setSubmit(submit: DxappDocconvertSubmit) { this.submit = submit }
}
