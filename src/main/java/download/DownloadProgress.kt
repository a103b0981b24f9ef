package download

/** Bytes of a download: its length (0 unknown) and how many have come. */
data class DownloadProgress(val total: Long, val downloaded: Long)
