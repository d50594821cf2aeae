/*
 * Aunt search under CMD_SEARCH_BY_STAR; page and desc go straight to SearchAuntListDto.
 */
package com.syvolin.auntmm.model;

public class SearchAuntListDt1 extends SearchAuntListDto {


    /**
     * @param page  请求的页号，从1开始
     */
    public SearchAuntListDt1(String uid, String token, String page, String desc) {
        super(CMD_SEARCH_BY_STAR, uid, token, page, desc);
    }

}
