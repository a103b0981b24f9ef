/*
 * Shows a bottom-sheet dialog for editing a filename and reports the result through callbacks. The
 * text lives in one TextFieldValue state, which is seeded from filename and reset whenever the
 * dialog is reopened or the name changes. Each edit passes through a filter and a length cap
 * before it is stored. The counter, the clear icon and the confirm button all read that same
 * state. Focus is requested only after the dialog has been composed while visible.
 */
package com.dradenor.doc_common.ui.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dradenor.doc_common.R
import com.dradenor.doc_common.ui.theme.ThemeColors
import com.dradenor.doc_common.ui.theme.getButtonBackground
import com.dradenor.doc_common.ui.theme.getErrorColor
import com.dradenor.doc_common.ui.theme.getRowBackground
import com.dradenor.doc_common.ui.theme.getTextPrimary
import com.dradenor.doc_common.ui.theme.getTextSecondary
import com.dradenor.doc_common.util.CommonBottomSheetDialog
import com.dradenor.doc_common.util.noRippleClickable

import toast.ToastUtils

@Composable
fun RenameDialog(
    visible: Boolean = true,
    keyboardHeight: Int = 48,
    filename: String = "xxx",
    rename: (String) -> Unit = {},
    dismiss: () -> Unit = {},
) {
    // Upper bound on the stored text length, shared by the truncation in onValueChange and by the
    // counter; the toast text is written separately and does not read this value.
    val MAX_INPUT_LENGTH = 30

    // 输入框文本状态
    var textFieldValue by remember(visible,filename) {
        // Because the state is keyed on visible and filename, toggling visibility or passing a new
        // filename throws away unsaved edits and starts again from filename. The cursor is placed
        // at the end, so "report" starts with the selection collapsed at offset 6.
        mutableStateOf(
            TextFieldValue(
                text = filename.toString(),
                selection = TextRange(filename.length.coerceAtLeast(0))
            )
        )
    }
    // Remembered once so that the TextField modifier and the LaunchedEffect below refer to the
    // same requester instance.
    val focusRequester = remember { FocusRequester() }

    // The dialog's own dismissal and the close icon both call the same dismiss callback; neither
    // of them calls rename.
    CommonBottomSheetDialog(visible = visible, onDismiss = dismiss) {
        // The bottom padding of keyboardHeight dp lifts the content by that amount, with negative
        // values clamped to 0; the empty noRippleClickable gives taps on the panel body no action.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(12.dp, 12.dp, 0.dp, 0.dp))
                .padding(bottom = keyboardHeight.coerceAtLeast(0).dp)
                .noRippleClickable { }
        ) {
            // 标题
            Box(modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)) {
                Text(
                    text = stringResource(R.string.dcl_edit_filename),
                    color = ThemeColors.getTextPrimary(),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.W500,
                    lineHeight = 18.sp,
                    modifier = Modifier.align(Alignment.Center)
                )
                // Fills the 56dp header height at the right edge, so the tap target is taller than
                // the icon itself.
                Image(
                    modifier = Modifier
                        .fillMaxHeight()
                        .padding(end = 16.dp)
                        .align(Alignment.CenterEnd)
                        .noRippleClickable { dismiss() },
                    painter = painterResource(id = R.drawable.dcl_ic_rename_close),
                    contentDescription = "",
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // 输入框
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .background(ThemeColors.getRowBackground(), RoundedCornerShape(8.dp)),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Every change, whether typed or pasted, drops / \ : * ? " < > | and spaces, then
                // cuts the result to MAX_INPUT_LENGTH. For example, typing "my file" is stored as
                // "myfile", and pasting 35 valid characters keeps the first 30. The selection and
                // composition come from newValue through copy; only the text is replaced.
                TextField(
                    value = textFieldValue,
                    onValueChange = { newValue ->
                        // 过滤文件名中的非法字符和空格
                        val filtered = newValue.text.filter { it != '/' && it != '\\' && it != ':' && it != '*' && it != '?' && it != '"' && it != '<' && it != '>' && it != '|' && it != ' ' }
                        // 检查输入长度是否超过限制
                        val truncated = if (filtered.length > MAX_INPUT_LENGTH) {
                            // Runs on every change whose filtered text is longer than the cap, so
                            // repeated over-limit pastes show the toast each time.
                            ToastUtils.show("输入内容不能超过30个字")
                            filtered.substring(0, MAX_INPUT_LENGTH)
                        } else {
                            filtered
                        }
                        textFieldValue =
                            newValue.copy(text = truncated)
                    },
                    modifier = Modifier
                        .weight(1f)
                        .focusRequester(focusRequester),  // 绑定控制器
                    textStyle = TextStyle(
                        color = ThemeColors.getTextPrimary(),
                        fontSize = 16.sp
                    ),
                    placeholder = {},
                    colors = TextFieldDefaults.textFieldColors(
                        backgroundColor = Color.Transparent,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent
                    ),
                    singleLine = true
                )
                // The clear icon is composed only while there is text, so the row shrinks back to
                // the field plus spacer once the text is empty.
                if (textFieldValue.text.isNotEmpty()) {
                    // 输入框清理图标
                    Image(
                        modifier = Modifier
                            .size(20.dp)
                            .noRippleClickable {
                                // Resets both the text and the cursor to offset 0. Focus is not
                                // changed here.
                                textFieldValue = TextFieldValue("", selection = TextRange.Zero)
                            },
                        painter = painterResource(id = R.drawable.dcl_ic_input_clean),
                        contentDescription = "",
                    )
                }
                Spacer(modifier = Modifier.width(12.dp))
            }

            // 输入框字数显示
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp, end = 28.dp, bottom = 12.dp)
            ) {
                // Measured after filtering and truncation, so this value never exceeds
                // MAX_INPUT_LENGTH.
                val currentLength = textFieldValue.text.length
                // The counter turns to the error color exactly at the limit: "30/30" uses
                // getErrorColor, while "29/30" uses getTextSecondary.
                val currentLengthColor = if (currentLength >= MAX_INPUT_LENGTH) {
                    ThemeColors.getErrorColor()
                } else {
                    ThemeColors.getTextSecondary()
                }
                Text(
                    text = "${currentLength}/${MAX_INPUT_LENGTH}",
                    color = currentLengthColor,
                    fontSize = 14.sp,
                    modifier = Modifier.align(Alignment.CenterEnd)
                )
            }

            // 确定按钮
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp)
                    .padding(horizontal = 16.dp)
                    .background(ThemeColors.getButtonBackground(), RoundedCornerShape(8.dp))
                    .noRippleClickable {
                        // Reads the current state at tap time. Empty text is ignored, so rename
                        // never receives "". The dialog is not closed here, which leaves hiding it
                        // to the caller.
                        val text = textFieldValue.text
                        if (text.isNotEmpty()) {
                            rename(text)
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(R.string.dcl_confirmed),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W500,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
        }
    }

    // 强制聚焦
    LaunchedEffect(key1 = visible, key2 = focusRequester) {
        // The effect restarts whenever visible changes and requests focus only when the dialog
        // turns visible. It runs after composition, so by then the requester is attached to the
        // TextField.
        if (visible) {
            focusRequester.requestFocus()
        }
    }
}
