/*
 * During the decorate pass, replaces each [img]...[/img] block, with tags in any case, with the
 * placeholder text "[图片]"; it adds no spans.
 */
package com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter.element.BaseInterpreter;

public final class ImageInterpreter extends BaseInterpreter {
    private static final Pattern imagePattern = Pattern.compile("\\[img\\]([\\s\\S]*?)\\[/img\\]", Pattern.CASE_INSENSITIVE);

    @Override
    public String decorate(String s) {
        String str = s;
        Matcher matcher = imagePattern.matcher(str);
        while (matcher.find()) {
            String group = matcher.group(0);

            if(StringUtil.isValid(group)) {
                // The block text is read from the unchanged input s, and replace swaps every
                // occurrence of it in str, so repeated identical blocks are all replaced.
                String willReplaceStr = s.substring(matcher.start(), matcher.end());
                str = str.replace(willReplaceStr, "[图片]");
            }
        }
        return str;
    }
}
