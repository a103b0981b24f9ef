// Stand-in for the upload SDK's coroutine scope (see com.dradenor.multipart_upload.ZybFileUploader).
package uploader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class UploadScope : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.IO)
