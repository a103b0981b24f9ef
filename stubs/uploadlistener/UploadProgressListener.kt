// Stand-in for the upload SDK's progress listener (see com.dradenor.multipart_upload.ZybFileUploader).
package uploadlistener

import uploader.UploadProgress

interface UploadProgressListener {
    fun onProgress(progress: UploadProgress)
}
