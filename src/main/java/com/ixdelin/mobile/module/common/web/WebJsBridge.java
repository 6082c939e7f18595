/*
 * Appends HTML and script snippets to page markup and exposes two JavaScript-callable methods that
 * those scripts reach through window.javaObject. The image snippet collects every img source and,
 * when an image outside a link is tapped, calls showPic with the list and that image's index. The
 * video snippet wraps each video in a poster box with a play icon and sends taps to playUrl with
 * the video's current source. Both scripts check window.javaObject first and do nothing when it is
 * absent. On the Java side each call becomes an Intent started from the held context.
 */
package com.ixdelin.mobile.module.common.web;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.activities.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class WebJsBridge{

    /**
     * Context used both to build the intents and to start the viewer and player activities.
     */
    private Context context;

    public WebJsBridge(Context context){
        this.context = context;
    }

    /**
     * The three pieces are concatenated in this order because videoPoster ends inside an open
     * JavaScript string that videoPosterEnd closes. Appending at the end of the markup means the
     * video elements are already parsed when the script runs.
     */
    public static String injectVideoPoster(String html){
        html = html.concat(Template.videoPosterStyle + Template.videoPoster + Template.videoPosterEnd);
        return html;
    }

    public static String injectImageViewer(String html){
        html = html.concat(Template.imageViewerScript);
        return html;
    }

    /**
     * The script constants only form valid markup when joined as the inject methods join them.
     */
    class Template{
        static final String imageViewerScript =  "<script>" +
                "!(function(){" +
                "for(var k=window.document.getElementsByTagName(\"a\"),j=[],d=0;d<k.length;d++){" +
                "var f=k[d];" +
                "var b=f.getAttribute(\"href\");" +
                "if(b&&!/^http:\\/\\/|https:\\/\\/|tel:|market:\\/\\//.test(b)){" +
                "f.setAttribute(\"href\",\"http://test/\"+b)" +
                "}" +
                "}" +

                "for(var k=window.document.getElementsByTagName(\"img\"),j=[],d=0;d<k.length;d++){" +
                "var f=k[d];" +
                "var a=f.parentNode;" +
                "var g=true;" +
                "while(a){" +
                "if(/^a$/i.test(a.tagName)){" +
                "g=false;" +
                "break" +
                "}" +
                "a=a.parentNode" +
                "}" +
                "var h=f.src;" +
                "j.push(h);" +
                "if(g){" +
                "f.onclick=function(){" +
                "window.javaObject&&window.javaObject.showPic(j,j.indexOf(this.src))" +
                "}" +
                "}" +
                "}" +
                "})();" +
                "</script>";
        /**
         * The poster box is at least 300 by 150 pixels with a covering background image. The
         * 100-pixel play icon is centred using left and top at 50% with -50px margins.
         */
        static final String videoPosterStyle = "<style>"
                +".videoPoster{"
                +   "position:relative;"
                +   "background-color:#000;"
                +   "background-size:cover;"
                +   "background-position:center;"
                +   "background-repeat:no-repeat;"
                +   "min-height:150px;"
                +   "min-width:300px;"
                +   "margin-bottom:10px"
                + "}"
                +".videoPoster-play{"
                +   "position:absolute;"
                +   "width:100px;"
                +   "height:100px;"
                +   "z-index:99;"
                +   "margin-top:-50px;"
                +   "margin-left:-50px;"
                +   "left:50%;"
                +   "top:50%"
                + "}"
                +".videoPoster-play>svg{"
                +   "width:100px;"
                +   "height:100px;stroke:#EEE;fill:#EEE"
                + "}"
                + "</style>";

        /**
         * Each video is swapped out for a new div and then placed back inside it with
         * replaceChild, so the live video list keeps its length while the loop runs.
         */
        static final String videoPoster = "<script>"
                + "function vclick(e){window.javaObject&&window.javaObject.playUrl(e.target.currentSrc)}"
                +"!function(){"
                +    "for(var e=window.document.getElementsByTagName(\"video\"),t=0;t<e.length;t++){"
                +        "var i=e[t];"
                +        "i.onclick=vclick;"
                +        "var n=i.parentNode,c=window.document.createElement(\"div\"),o=n.replaceChild(c,i),"
                +        "a=window.document.createElement(\"div\");"
                +        "a.className=\"videoPoster-play\","
                +        "a.innerHTML='"
                +            "<svg version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\" width=\"512\" height=\"512\" viewBox=\"0 0 512 512\">"
                +                "<title></title>"
                +                "<g id=\"icomoon-ignore\"></g>"
                +                "<path d=\"M256 0c-141.385 0-256 114.615-256 256s114.615 256 256 256 256-114.615 256-256-114.615-256-256-256zM256 464c-114.875 0-208-93.125-208-208s93.125-208 208-208 208 93.125 208 208-93.125 208-208 208zM192 144l192 112-192 112z\"></path>"
                +            "</svg>";
        /**
         * The overlay forwards its tap to the video, which then runs vclick and playUrl. The video
         * is made transparent so the poster shows through. The box is sized from the video's width
         * and height attributes, so width 320 gives "320px", while a missing attribute gives "0px"
         * and the minimum sizes apply.
         */
        static final String videoPosterEnd =    "',"
                +        "a.v=i,"
                +        "a.onclick=function(){this.v.click()},"
                +        "c.appendChild(o),"
                +        "c.appendChild(a),"
                +        "c.className=\"videoPoster\","
                +        "c.style.backgroundImage=\"url(\"+i.poster+\")\","
                +        "c.style.height=i.height+\"px\","
                +        "c.style.width=i.width+\"px\","
                +        "i.style.opacity=\"0\""
                +    "}"
                +"}();"
                +"</script>";
    }

    /**
     * Starts the player with the tapped video's URL under the "video_url" extra.
     */
    @JavascriptInterface
    public void playUrl(String url){
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("video_url",url);
        context.startActivity(intent);
    }

    /**
     * The array is copied into an ArrayList because putStringArrayListExtra requires one. position
     * is forwarded unchanged with no range check.
     */
    @JavascriptInterface
    public void showPic(String pics[], int position){
        Intent intent = new Intent(context,ImageSlideViewerActivity.class);
        ArrayList<String> list = new ArrayList<>();
        list.addAll(Arrays.asList(pics));
        intent.putStringArrayListExtra("pics",list);
        intent.putExtra("position",position);
        context.startActivity(intent);
    }
}
