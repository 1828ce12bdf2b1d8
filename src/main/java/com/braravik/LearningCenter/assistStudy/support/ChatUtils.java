/*
 * Builds the HTML page that shows one chat bubble in a WebView, and turns emoticon images in
 * message HTML into a text placeholder. chatForH5 puts a fixed style sheet first. It then wraps
 * the message in arrow and border divs whose outer class is the given alignment. Last comes a
 * script that switches the content div to the image rules when the message starts with an img tag.
 * getHtmlWithoutFace is meant to run on the raw message before wrapping, as the chat adapter does.
 */
package com.braravik.LearningCenter.assistStudy.support;

public class ChatUtils {
    public static String chatForH5(String html, String alignType) {
        // The sheet only has rules for the outer classes alignLeft and alignRight. Left bubbles
        // get white inner backgrounds and right bubbles keep the blue chatborder colour. The
        // chatimg rules hide line breaks and round the corners of a leading image.
        String style =
                "<style>\n" +
                        ".alignLeft {\n" +
                        "position: relative;\n" +
                        "\tfloat: left;\n" +
                        "}\n" +
                        ".alignLeft>.arrow {\n" +
                        "\tmargin-left: 2.0px;\n" +
                        "\tbackground: #FFFFFF;\n" +
                        "\tleft: 0;\n" +
                        "}\n" +
                        ".alignLeft>.chatborder {\n" +
                        "\tmargin-left: 7.5px;\n" +
                        "\tbackground: #FFFFFF;\n" +
                        "}\n" +
                        ".alignLeft>.chatborder>div {\n" +
                        "\tbackground: #FFFFFF;\n" +
                        "}\n" +
                        ".alignRight {\n" +
                        "position: relative;\n" +
                        "\tfloat: right;\n" +
                        "}\n" +
                        ".alignRight>.arrow {\n" +
                        "\tmargin-right: 2.6px;\n" +
                        "right: 0;\n" +
                        "}\n" +
                        ".alignRight>.chatborder {\n" +
                        "\tmargin-right: 8.1px;\n" +
                        "}\n" +
                        ".arrow {\n" +
                        "\twidth: 10px;\n" +
                        "\theight: 10px;\n" +
                        "\tbackground: #A6D5F3;\n" +
                        "\tmargin-top: 15px;\n" +
                        "\tz-index: -1;\n" +
                        "\tposition: absolute;\n" +
                        "\t-webkit-transform: rotate(45deg);\n" +
                        "\tborder: 1px solid #000000;\n" +
                        "}\n" +
                        ".chatborder {\n" +
                        "\tpadding: 3px;\n" +
                        "\tmargin: 0px 1px 1px 1px;\n" +
                        "\tbackground: #A6D5F3;\n" +
                        "\tborder-radius: 8px;\n" +
                        "\tborder: 1px solid #000000;\n" +
                        "}\n" +
                        ".chatborder>.chatcontent {\n" +
                        "\tpadding: 5px;\n" +
                        "\tline-height: 25px;\n" +
                        "\tmin-height: 25px;\n" +
                        "\tmin-width: 25px;\n" +
                        "\tborder-radius: 8px;\n" +
                        "}\n" +
                        ".chatborder>.chatimg {\n" +
                        "\tline-height: 25px;\n" +
                        "\tborder-radius: 8px;\n" +
                        "}\n" +
                        ".chatborder>.chatimg>br {\n" +
                        "\tdisplay: none;\n" +
                        "}\n" +
                        ".chatborder>.chatimg>div>br {\n" +
                        "\tdisplay: none;\n" +
                        "}\n" +
                        ".chatborder>.chatimg>img {\n" +
                        "\tborder-radius: 8px;\n" +
                        "\tdisplay: block;\n" +
                        "\tvertical-align: middle;\n" +
                        "}\n" +
                        "</style>";
        // alignType is written into the class attribute as given, so only "alignLeft" or
        // "alignRight" pick up a rule. The script lowercases the first five characters of the
        // chatcontent markup and compares them with "<img ". On a match the class becomes "
        // chatimg", which drops the padded text rules. For example, "<IMG src=..." matches, while
        // "Hi <img ...>" does not.
        html =
                style +
                "<div class=\"" + alignType + "\">\n" +
                "<div class=\"arrow\"></div>\n" +
                "<div class=\"chatborder\">\n" +
                "<div class=\"chatcontent\">" + html +
                "</div>" +
                "</div>" +
                "</div>" +
                "<script>\n" +
                "var s=\"<img \";\n" +
                "var ele=document.querySelector('.chatcontent');\n" +
                "if (s==ele.innerHTML.substring(0, s.length).toLowerCase()) {\n" +
                "\tele.className=' chatimg';\n" +
                "}\n" +
                "</script>";
        return html;
    }

    /**
     * 将表情图片替换为文字
     */
    public static String getHtmlWithoutFace(String html)
    {
        // The contains check skips the regex when no emoticon path appears. A null html throws
        // NullPointerException here.
        if(html.contains("./assets/libs/"))
        {
            // Each whole img tag whose attributes contain ./assets/libs/ is replaced by the padded
            // placeholder, and [^>]* keeps a match inside one tag. For example, "a<img
            // src=\"./assets/libs/x.png\">b" becomes "a [表情] b". Other img tags stay as they are.
            html=html.replaceAll("<img[^>]*\\./assets/libs/[^>]*>"," [表情] ");
        }
        return html;
    }
}
