package com.dradenor.doc_common.data;

// 0：原图（默认） 1：矫正图 2：进阶图
public enum ImageStage {
    // 默认，矫正图，进阶图
    ORIGIN,CORRECT,ADVANCED
}
