/*
 * Upload request under CMD_UPLOAD_FILE that carries uid, token, certificate type and certificate
 * id as final public fields, with the local file path kept private.
 */
package com.syvolin.auntmm.model;

public class uploadfileDto extends BaseDto {


    /**
     * 用户编号
     */
    public final String uid;

    /**
     * 认证码
     */
    public final String token;

    /**
     * 证书类型
     */
    public final String type;

    /**
     * 证书编号
     */
    public final String certid;

    /**
     * Private and final, so it is read only through getPath and is fixed at construction.
     */
    private final String path;

    public uploadfileDto(String uid, String token, String type, String certid, String path) {
        super(CMD_UPLOAD_FILE);
        this.uid = uid;
        this.token = token;
        this.type = type;
        this.certid = certid;
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }
}
