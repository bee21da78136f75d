/*
 * Models the result of an off-site login check: a code, a masked phone and email, a foreign-number
 * flag, and an optional security quiz built from the nested Quiz and QuizContent types. The KEY_
 * constants name string codes for the verification type and the foreign flag. No fastjson
 * annotations appear, so mapping relies on field and getter names.
 */
package com.evmeto.livesdk.login.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OffsideLoginBean implements Serializable{
    public static final String KEY_VERIFY_TYPE_MSG = "1";//短信验证
    public static final String KEY_VERIFY_TYPE_EMAIL = "2";//邮箱验证
    public static final String KEY_VERIFY_TYPE_QUESTION = "3";//安保问题
    public static final String KEY_IS_FOREIGNTEL = "1";//异地绑定的是国外号码

    private String code;
    private String hidePhone;
    private String isForeignTel;//是否是国外号码
    public Quiz securityQuiz;
    public String hideEmail;


    /**
     * Also used as the type of AccountVerifyResultBean.securityQuiz; quizContent holds QuizContent
     * entries, each with an id, a title and a list of answer strings.
     */
    public static class Quiz implements Serializable{
        public String quizId;
        public String securityMsg;
        public ArrayList<QuizContent> quizContent;
    }

    public static class QuizContent implements Serializable{
        public String id;
        public String title;
        public ArrayList<String> answers;
    }

    public String getIsForeignTel() {
        return isForeignTel;
    }

    public void setIsForeignTel(String isForeignTel) {
        this.isForeignTel = isForeignTel;
    }

    public String getHidePhone() {
        return hidePhone;
    }

    public void setHidePhone(String hidePhone) {
        this.hidePhone = hidePhone;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
