/*
 * Builds an ad view inside a NativeExpressView host and picks one of three layouts from the host's
 * expected size. setup stores the ad data and host, adds this view to the host, then calls
 * resolveLayout. resolveLayout matches the expected width-to-height ratio to a preset, computes a
 * pixel size capped at the screen width, and dispatches to one of three render methods. Each
 * render method inflates a layout into this view and fills in text, the cover image or video. It
 * also wires the close button to the dialog from setDialog and the action text to onActionClick.
 * forwardEvent passes events back to the host.
 */
package com.bytedance.sdk.openadsdk.core.backup;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.core.data.DisplayConfig2;
import com.bytedance.sdk.openadsdk.core.data.ImageInfo;
import com.bytedance.sdk.openadsdk.core.nativeexpress.BackupView;
import com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressSize;
import com.bytedance.sdk.openadsdk.core.nativeexpress.NativeExpressView;
import com.bytedance.sdk.openadsdk.downloadnew.core.DownloadController;
import com.bytedance.sdk.openadsdk.image.ConfigManager;
import com.bytedance.sdk.openadsdk.utils.ReportExtrasUtils;
import com.bytedance.sdk.openadsdk.utils.ResourceUtils;

class BackupAdLayout extends BackupView {
  /**
   * Preset sizes as (type, width/height ratio, width dp, height dp): square 300x300, portrait
   * 300x450 and landscape 300x200. The ratio is what findClosestSize compares, the dp size is used
   * only when the host gives no usable size, and the type picks the render method.
   */
  private static ExpressSize[] expressSizes=new ExpressSize[]{new ExpressSize(1,1.0F,300,300),new ExpressSize(2,0.6666667F,300,450),new ExpressSize(3,1.5F,300,200)};
  /**
   * Root of the layout inflated by the last render call; renderStyleThree also registers it as a
   * click target.
   */
  private View contentView;
  private NativeExpressView expressView;
  private DownloadController downloadController;
  /**
   * Set only through setDialog; while it is null, the close button's click does nothing.
   */
  private Dialog dialog;
  
  private int layoutType = 1;
  
  private void renderStyleTwo(){
    // Inflating with attachToRoot true adds the layout directly under this view, so every
    // findViewById below searches the newly attached tree.
    contentView=LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,decodeString("").intern()),this,true);
    FrameLayout videoContainer=contentView.findViewById(ResourceUtils.getId(context,decodeString("").intern()));
    ImageView coverImageView=contentView.findViewById(ResourceUtils.getId(context,decodeString("").intern()));
    View closeButton = contentView.findViewById(ResourceUtils.getId(context,decodeString("").intern()));
    ImageView imageView=contentView.findViewById(ResourceUtils.getId(context,decodeString("").intern()));
    TextView textView1=contentView.findViewById(ResourceUtils.getId(context,decodeString("").intern()));
    TextView textView2=contentView.findViewById(ResourceUtils.getId(context,decodeString("").intern()));
    TextView textView3=contentView.findViewById(ResourceUtils.getId(context,decodeString("").intern()));
    TextView textView4=contentView.findViewById(ResourceUtils.getId(context,decodeString("").intern()));
    // Expands the close button's hit area by 15 dp on every side, since the visible button is
    // small.
    int touchPadding = (int) ReportExtrasUtils.dipToPx(context, 15f);
    ReportExtrasUtils.expandTouchArea(closeButton, touchPadding, touchPadding, touchPadding, touchPadding);
    bindCloseListener(closeButton);
    textView4.setOnClickListener(new View.OnClickListener(){
      public void onClick(View param1View) {
        onActionClick();
      }
    });
    // The video URL is shown in textView3 only when non-empty; otherwise the text the layout
    // already holds stays.
    if (!TextUtils.isEmpty(adInfo.getVideoUrl()))
      textView3.setText(adInfo.getVideoUrl()); 
    if (adInfo.getPlayInfo() != null) {
      View videoView1 = getVideoView();
      if (videoView1 != null) {
        videoContainer.removeAllViews();
        // The video fills the full computed width at 16:9, with integer division; a width of 900
        // px gives a height of 8100 / 16 = 506 px. Gravity 17 is Gravity.CENTER.
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(width, width * 9 / 16);
        layoutParams1.gravity = 17;
        videoContainer.addView(videoView1, 0, (ViewGroup.LayoutParams)layoutParams1);
      } 
      // 8 and 0 are View.GONE and View.VISIBLE, so only one of the cover image and the video
      // container is shown.
      ReportExtrasUtils.setVisibility(coverImageView, 8);
      ReportExtrasUtils.setVisibility(videoContainer, 0);
    } else {
      // Without play info the first resource image becomes the cover, and the video container is
      // hidden.
      loadImage(coverImageView);
      ReportExtrasUtils.setVisibility(coverImageView, 0);
      ReportExtrasUtils.setVisibility(videoContainer, 8);
    } 
    // The small image always loads the cover URL, whether or not a video is shown.
    ConfigManager.getInstance(context).load(adInfo.getCover().getUrl(), imageView);
    textView1.setText(getTitle());
    textView2.setText(getDescription());
    // The whole view, the URL text and the action text are all passed to bindClickTarget, so taps
    // outside the action text are also handled.
    bindClickTarget((View)this,true);
    bindClickTarget((View)textView3,true);
    bindClickTarget((View)textView4,true);
    bindVideoContainer((View)videoContainer);
  }
  
  private static String decodeLabelOne(String str){
    StringBuilder sb=new StringBuilder();
    char[] chars=str.toCharArray();
    for(int i=0;i<chars.length;i++)
      switch(i%4){
        case 0:
          sb.append((char)(chars[i]^0x4f62c));
          break;
        case 1:
          sb.append((char)(chars[i]^0x59e09539));
          break;
        case 2:
          sb.append((char)(chars[i]^0xaeb20171));
          break;
        default:
          sb.append((char)~chars[i]);
          break;
      } 
    return sb.toString();
  }
  
  private static String decodeLabelTwo(String str){
    StringBuilder sb=new StringBuilder();
    char[] chars=str.toCharArray();
    for(int i=0;i<chars.length;i++)
      switch(i%4){
        case 0:
          sb.append((char)(chars[i]^0x2be57));
          break;
        case 1:
          sb.append((char)(chars[i]^0x56bf41e4));
          break;
        case 2:
          sb.append((char)(chars[i]^0xaf6471e9));
          break;
        default:
          sb.append((char)~chars[i]);
          break;
      } 
    return sb.toString();
  }
  
  private static String decodeLabelThree(String str){
    StringBuilder sb=new StringBuilder();
    char[] chars=str.toCharArray();
    for(int i=0;i<chars.length;i++)
      switch(i%4){
        case 0:
          sb.append((char)(chars[i]^0x28a54));
          break;
        case 1:
          sb.append((char)(chars[i]^0x56afc1df));
          break;
        case 2:
          sb.append((char)(chars[i]^0x7a642f42));
          break;
        default:
          sb.append((char)~chars[i]);
          break;
      } 
    return sb.toString();
  }
  
  private static String decodeCloseLabel(String str){
    StringBuilder sb=new StringBuilder();
    char[] chars=str.toCharArray();
    for(int i=0;i<chars.length;i++)
      switch(i%4){
        case 0:
          sb.append((char)(chars[i]^0x479f1));
          break;
        case 1:
          sb.append((char)(chars[i]^0x588d7fe2));
          break;
        case 2:
          sb.append((char)(chars[i]^0xec1a299b));
          break;
        default:
          sb.append((char)~chars[i]);
          break;
      } 
    return sb.toString();
  }
  
  /**
   * Same steps as renderStyleTwo, applied to the layout resolved for type 1 and for any unmatched
   * type.
   */
  private void renderStyleOne(){
    contentView=LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,decodeString("").intern()),this,true);
    FrameLayout videoContainer=contentView.findViewById(ResourceUtils.getId(context,decodeString("").intern()));
    ImageView coverImageView=contentView.findViewById(ResourceUtils.getId(context,decodeString("").intern()));
    View closeButton = contentView.findViewById(ResourceUtils.getId(context,decodeString("").intern()));
    ImageView imageView=contentView.findViewById(ResourceUtils.getId(context,decodeString("").intern()));
    TextView textView1=contentView.findViewById(ResourceUtils.getId(context,decodeString("").intern()));
    TextView textView2=contentView.findViewById(ResourceUtils.getId(context,decodeString("").intern()));
    TextView textView3=contentView.findViewById(ResourceUtils.getId(context,decodeString("").intern()));
    TextView textView4=contentView.findViewById(ResourceUtils.getId(context,decodeString("").intern()));
    int touchPadding = (int) ReportExtrasUtils.dipToPx(context, 15f);
    ReportExtrasUtils.expandTouchArea(closeButton, touchPadding, touchPadding, touchPadding, touchPadding);
    bindCloseListener(closeButton);
    textView4.setOnClickListener(new View.OnClickListener(){
      public void onClick(View param1View) {
        onActionClick();
      }
    });
    if (!TextUtils.isEmpty(adInfo.getVideoUrl()))
      textView3.setText(adInfo.getVideoUrl()); 
    if (adInfo.getPlayInfo() != null) {
      View videoView1 = getVideoView();
      if (videoView1 != null) {
        videoContainer.removeAllViews();
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(width, width * 9 / 16);
        layoutParams1.gravity = 17;
        videoContainer.addView(videoView1, 0, (ViewGroup.LayoutParams)layoutParams1);
      } 
      ReportExtrasUtils.setVisibility(coverImageView, 8);
      ReportExtrasUtils.setVisibility(videoContainer, 0);
    } else {
      loadImage(coverImageView);
      ReportExtrasUtils.setVisibility(coverImageView, 0);
      ReportExtrasUtils.setVisibility(videoContainer, 8);
    } 
    ConfigManager.getInstance(context).load(adInfo.getCover().getUrl(), imageView);
    textView1.setText(getTitle());
    textView2.setText(getDescription());
    bindClickTarget((View)this,true);
    bindClickTarget((View)textView3,true);
    bindClickTarget((View)textView4,true);
    bindVideoContainer((View)videoContainer);
  }
  
  /**
   * Returns the preset whose ratio is nearest to width / height. Because the test is <=, a tie
   * goes to the later preset. Example: 300 x 250 gives 1.2; the differences are 0.2, 0.53 and 0.3,
   * so type 1 wins. A zero height makes the ratio infinite, or NaN for 0 x 0. Every difference
   * then fails the comparison with Float.MAX_VALUE, and the first preset is kept.
   */
  private ExpressSize findClosestSize(int width, int height){
    ExpressSize expressSize=null;
    try {
      float ratio=Float.valueOf(width) / Float.valueOf(height);
      expressSize=expressSizes[0];
      ExpressSize[] expressSizeArray=expressSizes;
      int len = expressSizeArray.length;
      float minDiff = Float.MAX_VALUE;
      for (int i = 0; i < len; i++) {
        ExpressSize expressSize1 = expressSizeArray[i];
        float diff=Math.abs(expressSize1.ratio - ratio);
        if (diff <= minDiff) {
          minDiff = diff;
          expressSize = expressSize1;
        }
      } 
      return expressSize;
    } catch (Throwable t) {
      // Any failure while matching falls back to the square preset.
      return expressSizes[0];
    }
  }
  
  /**
   * Compact layout with only a description and an action text; the title and the extra image are
   * not used here.
   */
  private void renderStyleThree(){
    contentView=LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,decodeString("").intern()),this,true);
    FrameLayout videoContainer=contentView.findViewById(ResourceUtils.getId(context,decodeString("").intern()));
    ImageView coverImageView=contentView.findViewById(ResourceUtils.getId(context,decodeString("").intern()));
    View closeButton=contentView.findViewById(ResourceUtils.getId(context,decodeString("").intern()));
    TextView textView1=contentView.findViewById(ResourceUtils.getId(context,decodeString("").intern()));
    TextView textView2=contentView.findViewById(ResourceUtils.getId(context,decodeString("").intern()));
    int touchPadding = (int) ReportExtrasUtils.dipToPx(context, 15f);
    ReportExtrasUtils.expandTouchArea(closeButton, touchPadding, touchPadding, touchPadding, touchPadding);
    bindCloseListener(closeButton);
    textView2.setOnClickListener(new View.OnClickListener(){
      public void onClick(View param1View) {
        onActionClick();
      }
    });
    if (adInfo.getPlayInfo() != null) {
      View videoView1 = getVideoView();
      if (videoView1 != null) {
        videoContainer.removeAllViews();
        // The video is 12 dp narrower than the view to leave a margin. At density 3, 900 px minus
        // 36 px gives 864 px wide and 864 * 9 / 16 = 486 px high.
        int i = width - ReportExtrasUtils.dipToPxInt(context, 12f);
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(i, i * 9 / 16);
        layoutParams1.gravity = 17;
        videoContainer.addView(videoView1, 0, (ViewGroup.LayoutParams)layoutParams1);
      } 
      ReportExtrasUtils.setVisibility(coverImageView, 8);
      ReportExtrasUtils.setVisibility(videoContainer, 0);
    } else {
      loadImage(coverImageView);
      ReportExtrasUtils.setVisibility(coverImageView, 0);
      ReportExtrasUtils.setVisibility(videoContainer, 8);
    } 
    // The description goes into textView1; this layout has no title field.
    textView1.setText(getDescription());
    bindClickTarget((View)this,true);
    bindClickTarget((View)contentView,true);
    bindClickTarget((View)textView2,true);
    bindVideoContainer((View)videoContainer);
  }
  
  /**
   * Reads the host's expected width and height, which the size logic below treats as dp values. It
   * then sets the inherited width and height fields in pixels and applies them as layout params
   * before rendering, because the render methods size the video from width.
   */
  private void resolveLayout(){
    ExpressSize expressSize=findClosestSize(expressView.getExpectExpressWidth(), expressView.getExpectExpressHeight());
    // With a missing or non-positive dimension, the preset's own dp size is used.
    if (expressView.getExpectExpressWidth() <= 0 || expressView.getExpectExpressHeight() <= 0) {
      this.width = ReportExtrasUtils.dipToPxInt(context, expressSize.width);
      height = ReportExtrasUtils.dipToPxInt(context, expressSize.height);
    } else if (expressView.getExpectExpressWidth() > expressView.getExpectExpressHeight()) {
      // Landscape: the expected height is kept and the width follows the preset ratio. Example:
      // 400 x 200 has ratio 2.0, type 3 (1.5) is nearest, so the view is 300 dp by 200 dp.
      this.width = ReportExtrasUtils.dipToPxInt(context, expressView.getExpectExpressHeight() * expressSize.ratio);
      height = ReportExtrasUtils.dipToPxInt(context, expressView.getExpectExpressHeight());
    } else {
      // Portrait or square: the expected width is kept and the height is width divided by the
      // preset ratio.
      this.width = ReportExtrasUtils.dipToPxInt(context, expressView.getExpectExpressWidth());
      height = ReportExtrasUtils.dipToPxInt(context, expressView.getExpectExpressWidth() / expressSize.ratio);
    } 
    // Scale down to the screen width, keeping the aspect ratio
    if (this.width > 0 && this.width > ReportExtrasUtils.getScreenWidth(context)) {
      // Example: 1200 px on a 1080 px screen gives f = 0.9, so a 675 px height becomes 607 after
      // truncation.
      float f = (float) ReportExtrasUtils.getScreenWidth(context) / this.width;
      this.width = ReportExtrasUtils.getScreenWidth(context);
      height = Float.valueOf(height * f).intValue();
    } 
    ViewGroup.LayoutParams layoutParams1 = getLayoutParams();
    ViewGroup.LayoutParams layoutParams2 = layoutParams1;
    // setup adds this view with wrap_content params before calling here, so the existing params
    // are normally reused and overwritten.
    if (layoutParams1 == null)
      layoutParams2 = new ViewGroup.LayoutParams(this.width, height); 
    layoutParams2.width = this.width;
    layoutParams2.height = height;
    setLayoutParams(layoutParams2);
    if(expressSize.type == 1)
      renderStyleOne();
    else if (expressSize.type==2) 
      renderStyleTwo();
    else if (expressSize.type==3) 
      renderStyleThree();
    else
      renderStyleOne();
  }
  
  @Override
  protected void forwardEvent(int paramInt, DisplayConfig2 DisplayConfig2){
    // Before setup assigns the host, events are dropped.
    if (expressView != null)
      expressView.dispatchEvent(paramInt, DisplayConfig2);
  }
  
  private void loadImage(ImageView imageView){
    // Takes the first entry of the resource list and assumes it is an ImageInfo.
    String url=((ImageInfo)adInfo.getResources().get(0)).getUrl();
    ConfigManager.getInstance(context).load(url, imageView);
  }
  
  public BackupAdLayout(Context paramContext){
    super(paramContext);
    // Stores the context in the inherited field that every inflate, resource lookup and dp
    // conversion reads.
    context = paramContext;
  }
  
  /**
   * A null view is ignored. Otherwise a click dismisses the current dialog, if one has been set.
   */
  private void bindCloseListener(View view) {
    if (view == null)
      return; 
    view.setOnClickListener(new View.OnClickListener() {
          public void onClick(View param1View) {
            if (dialog != null)
              dialog.dismiss(); 
          }
        });
  }
  
  public void setDialog(Dialog paramDialog){
    dialog = paramDialog;
  }
  
  void setup(AdInfo adInfo, NativeExpressView expressView, DownloadController downloadController){
    // -1 is 0xFFFFFFFF, an opaque white background.
    setBackgroundColor(-1);
    this.adInfo = adInfo;
    this.expressView = expressView;
    this.downloadController = downloadController;
    adTag=decodeString("").intern();
    applyAdSlot(adSlot);
    this.expressView.addView(this, (ViewGroup.LayoutParams)new ViewGroup.LayoutParams(-2, -2));
    // Must run last: it reads expressView and adInfo, which are assigned above, and needs this
    // view already attached to the host.
    resolveLayout();
  }
  
  /**
   * Each char is XORed with one of three int keys chosen by its index modulo 4, and every fourth
   * char is bitwise complemented. The char cast keeps only the low 16 bits, so only the low 16
   * bits of each key matter.
   */
  private static String decodeString(String encodedString){
    StringBuilder sb = new StringBuilder();
    char[] chars = encodedString.toCharArray();
    for(int i=0;i<chars.length;i++)
      switch(i%4){
        case 0:
          sb.append((char)(chars[i]^0x544d0));
          break;
        case 1:
          sb.append((char)(chars[i]^0x59fcc85b));
          break;
        case 2:
          sb.append((char)(chars[i]^0x1678b905));
          break;
        default:
          sb.append((char)~chars[i]);
          break;
      } 
    return sb.toString();
  }
}
