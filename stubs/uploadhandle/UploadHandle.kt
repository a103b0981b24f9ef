// Stand-in for the upload SDK's handle of one upload (see com.dradenor.multipart_upload.ZybFileUploader).
package uploadhandle

class UploadHandle
