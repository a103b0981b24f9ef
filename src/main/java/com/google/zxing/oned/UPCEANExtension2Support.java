/*
 * Decodes the two-digit supplement that follows a UPC/EAN symbol on one image row and packages it
 * as a Result. decodeRow clears the shared digit buffer, calls decodeMiddle to read two digits
 * starting where the start range ends, then adds an issue-number metadata entry. The counters and
 * digitBuilder fields are instance state reused on every call, so concurrent calls on one instance
 * would overwrite each other.
 */
package com.google.zxing.oned;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import java.util.EnumMap;
import java.util.Map;

import common.DateUtils;

public final class UPCEANExtension2Support {
    public final int[] counters = new int[4];
    public final StringBuilder digitBuilder = new StringBuilder();

    /**
     * Returns null unless there are exactly two characters; "07" becomes the integer 7. Callers
     * here only pass digit strings built by decodeMiddle.
     */
    public static Map<ResultMetadataType, Object> buildIssueNumberMetadata(String str) {
        if (str.length() != 2) {
            return null;
        }
        Map<ResultMetadataType, Object> enumMap = new EnumMap(ResultMetadataType.class);
        enumMap.put(ResultMetadataType.ISSUE_NUMBER, Integer.valueOf(str));
        return enumMap;
    }

    public Result decodeRow(int i, DateUtils dateUtils, int[] iArr) throws NotFoundException {
        StringBuilder stringBuilder = this.digitBuilder;
        stringBuilder.setLength(0);
        int decodeMiddle = decodeMiddle(dateUtils, iArr, stringBuilder);
        String stringBuilder2 = stringBuilder.toString();
        Map buildIssueNumberMetadata = buildIssueNumberMetadata(stringBuilder2);
        // The first point is the midpoint of the start range and the second is the end offset from
        // decodeMiddle, both on row i.
        ResultPoint[] resultPointArr = new ResultPoint[]{new ResultPoint(((float) (iArr[0] + iArr[1])) / 2.0f, (float) i), new ResultPoint((float) decodeMiddle, (float) i)};
        Result result = new Result(stringBuilder2, null, resultPointArr, BarcodeFormat.UPC_EAN_EXTENSION);
        if (buildIssueNumberMetadata != null) {
            result.putAllMetadata(buildIssueNumberMetadata);
        }
        return result;
    }

    public final int decodeMiddle(DateUtils dateUtils, int[] iArr, StringBuilder stringBuilder) throws NotFoundException {
        int[] iArr2 = this.counters;
        iArr2[0] = 0;
        iArr2[1] = 0;
        iArr2[2] = 0;
        iArr2[3] = 0;
        // Decoding starts at iArr[1], the end of the start range.
        int size = dateUtils.getSize();
        int i = iArr[1];
        int i2 = 0;
        // The loop ends after two digits or at the row end, so fewer than two digits can come out.
        for (int i3 = 0; i3 < 2 && i < size; i3++) {
            // Indexes of 10 or more are G patterns; % 10 gives the digit, and adding 48 turns it
            // into its character ('0' is 48).
            int decodeDigit = UPCEANReader.decodeDigit(dateUtils, iArr2, i, UPCEANReader.L_AND_G_PATTERNS);
            stringBuilder.append((char) ((decodeDigit % 10) + 48));
            // Moves past the digit by adding the widths of its four measured runs.
            for (int i4 : iArr2) {
                i += i4;
            }
            // G-patterns mark the parity bits of the two digits
            if (decodeDigit >= 10) {
                // A G-encoded first digit sets bit 1 and a G-encoded second digit sets bit 0.
                i2 |= 1 << (1 - i3);
            }
            if (i3 != 1) {
                // Moves past the separator between the digits, to the next set run and then the
                // unset run after it; this only happens after the first digit.
                i = dateUtils.getNextUnset(dateUtils.getNextSet(i));
            }
        }
        if (stringBuilder.length() != 2) {
            throw NotFoundException.getNotFoundInstance();
        } else if (Integer.parseInt(stringBuilder.toString()) % 4 == i2) {
            // parity pattern must match the value modulo 4
            return i;
        } else {
            throw NotFoundException.getNotFoundInstance();
        }
    }
}
