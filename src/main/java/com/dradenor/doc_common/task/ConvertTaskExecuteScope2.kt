package com.dradenor.doc_common.task

/**
 * 创建 ConvertTask 的执行作用域
 */
private object ConvertTaskExecuteScope : () -> TaskScope {
    /**
     * Each call builds a new TaskScope, so scopes are never shared between calls.
     */
    override fun invoke(): TaskScope {
        return TaskScope()

    }
}
