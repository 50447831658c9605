/*
 * Result of a file upload, holding the file's content stream and its URL. Both fields may be null
 * when the no-argument constructor is used, and both can be set later.
 */
package com.ixdeto.common.fileupload;

import com.ixdeto.common.BaseDO;

import java.io.InputStream;

public class FileUploadResp extends BaseDO {
    private static final long serialVersionUID = 1L;

    /**
     * The stream is stored as given; this class never reads it or closes it.
     */
    private InputStream fileContent;
    private String fileUrl;

    public FileUploadResp() {
        super();
    }

    public FileUploadResp(InputStream fileContent, String fileUrl) {
        super();
        this.fileContent = fileContent;
        this.fileUrl = fileUrl;
    }

    public InputStream getFileContent() {
        return fileContent;
    }

    public void setFileContent(InputStream fileContent) {
        this.fileContent = fileContent;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
