// Stand-in for the upload SDK's result callback (see com.dradenor.multipart_upload.ZybFileUploader).
package uploadlistener

import uploader.UploadResult

interface UploadResultCallback {
    fun onResult(result: UploadResult)
}
