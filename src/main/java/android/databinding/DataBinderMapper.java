/*
 * Maps Android layout resource ids and view tags to the app's data-binding classes. getLayoutId
 * turns a root view tag such as "layout/fragment_about_0" into a layout id, and getDataBinder
 * switches on such an id to build the matching binding for a view. Unmatched tags and ids give 0
 * or null instead of throwing. The one exception is fragment_intro_welcome, whose two tag variants
 * share one id, so getDataBinder reads the tag again to choose a class. convertBrIdToString turns
 * a small integer id into a property name through a fixed array in a nested class.
 */
package android.databinding;

import android.view.View;

import com.belritra.scandium.annotation.databinding.ViewControlBinding;
import com.belritra.scandium.databinding.ActivityAuthBinding;
import com.belritra.scandium.databinding.ActivityIntroBinding;
import com.belritra.scandium.databinding.ActivityTaskOverviewBinding;
import com.belritra.scandium.databinding.DialogAnnotationCaptureBinding;
import com.belritra.scandium.databinding.DialogCameraPreviewBinding;
import com.belritra.scandium.databinding.FragmentAboutBinding;
import com.belritra.scandium.databinding.FragmentAuthExtBinding;
import com.belritra.scandium.databinding.FragmentAuthIntBinding;
import com.belritra.scandium.databinding.FragmentDbStatusBinding;
import com.belritra.scandium.databinding.FragmentDeferredDetailBinding;
import com.belritra.scandium.databinding.FragmentDeferredStatusBinding;
import com.belritra.scandium.databinding.FragmentIntroLoadingBinding;
import com.belritra.scandium.databinding.FragmentIntroQrSigninBinding;
import com.belritra.scandium.databinding.FragmentIntroSigninBinding;
import com.belritra.scandium.databinding.FragmentIntroSignupBinding;
import com.belritra.scandium.databinding.FragmentIntroSignupCompletedBinding;
import com.belritra.scandium.databinding.FragmentIntroWelcomeBinding;
import com.belritra.scandium.databinding.FragmentIntroWelcomeSecondaryBinding;
import com.belritra.scandium.databinding.FragmentTaskBinding;
import com.belritra.scandium.databinding.FragmentTaskOverviewBinding;
import com.belritra.scandium.databinding.RequestItemBinding;
import com.belritra.scandium.databinding.ViewDeferredFooterBinding;
import com.belritra.scandium.databinding.ViewDeferredHeaderBinding;
import com.belritra.scandium.databinding.WebViewReplacementBinding;

class DataBinderMapper {
  static final int TARGET_MIN_SDK = 16;

  public DataBinderMapper() {
  }

  /**
   * Each case hands the view and component to the binding class's static bind method, and the id
   * alone picks the class. An id with no case, including the 0 that getLayoutId returns for an
   * unknown or null tag, falls out of the switch and returns null, so callers must handle a null
   * binding.
   */
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    switch(layoutId) {
      case  com.belritra.scandium.R.layout.activity_auth:
        return ActivityAuthBinding.bind(view, bindingComponent);
      case  com.belritra.scandium.R.layout.activity_intro:
        return ActivityIntroBinding.bind(view, bindingComponent);
      case  com.belritra.scandium.R.layout.activity_task_overview:
        return ActivityTaskOverviewBinding.bind(view, bindingComponent);
      case  com.belritra.scandium.R.layout.dialog_annotation_capture:
        return DialogAnnotationCaptureBinding.bind(view, bindingComponent);
      case  com.belritra.scandium.R.layout.dialog_camera_preview:
        return DialogCameraPreviewBinding.bind(view, bindingComponent);
      case  com.belritra.scandium.R.layout.fragment_about:
        return FragmentAboutBinding.bind(view, bindingComponent);
      case  com.belritra.scandium.R.layout.fragment_auth_ext:
        return FragmentAuthExtBinding.bind(view, bindingComponent);
      case  com.belritra.scandium.R.layout.fragment_auth_int:
        return FragmentAuthIntBinding.bind(view, bindingComponent);
      case  com.belritra.scandium.R.layout.fragment_db_status:
        return FragmentDbStatusBinding.bind(view, bindingComponent);
      case  com.belritra.scandium.R.layout.fragment_deferred_detail:
        return FragmentDeferredDetailBinding.bind(view, bindingComponent);
      case  com.belritra.scandium.R.layout.fragment_deferred_status:
        return FragmentDeferredStatusBinding.bind(view, bindingComponent);
      case  com.belritra.scandium.R.layout.fragment_intro_loading:
        return FragmentIntroLoadingBinding.bind(view, bindingComponent);
      case  com.belritra.scandium.R.layout.fragment_intro_qr_signin:
        return FragmentIntroQrSigninBinding.bind(view, bindingComponent);
      case  com.belritra.scandium.R.layout.fragment_intro_signin:
        return FragmentIntroSigninBinding.bind(view, bindingComponent);
      case  com.belritra.scandium.R.layout.fragment_intro_signup:
        return FragmentIntroSignupBinding.bind(view, bindingComponent);
      case  com.belritra.scandium.R.layout.fragment_intro_signup_completed:
        return FragmentIntroSignupCompletedBinding.bind(view, bindingComponent);
      // This layout has two variants, one in the default layout folder and one in layout-v21,
      // which Android picks on API 21 and above. Both map to one id, so the view's tag, not the
      // id, decides the class. A missing tag throws RuntimeException, and a tag naming neither
      // variant throws IllegalArgumentException, unlike the silent null for unknown ids.
      case  com.belritra.scandium.R.layout.fragment_intro_welcome:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          // The default-folder tag builds FragmentIntroWelcomeBinding directly through its
          // constructor rather than a static bind method.
          if("layout/fragment_intro_welcome_0".equals(tag)) {
            return new FragmentIntroWelcomeBinding(bindingComponent, view);
          }
          // The v21 tag builds the secondary binding class. Adding another resource qualifier for
          // this layout needs a new check here and a new case in getLayoutId.
          if("layout-v21/fragment_intro_welcome_0".equals(tag)) {
            return new FragmentIntroWelcomeSecondaryBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_intro_welcome is invalid. Received: " + tag);
        }
      case  com.belritra.scandium.R.layout.fragment_task:
        return FragmentTaskBinding.bind(view, bindingComponent);
      case  com.belritra.scandium.R.layout.fragment_task_overview:
        return FragmentTaskOverviewBinding.bind(view, bindingComponent);
      // ViewControlBinding is imported from the annotation.databinding package rather than the
      // package that holds the other binding classes.
      case  com.belritra.scandium.R.layout.view_control:
        return ViewControlBinding.bind(view, bindingComponent);
      case  com.belritra.scandium.R.layout.view_deferred_footer:
        return ViewDeferredFooterBinding.bind(view, bindingComponent);
      case  com.belritra.scandium.R.layout.view_deferred_header:
        return ViewDeferredHeaderBinding.bind(view, bindingComponent);
      // The layout name and class name differ here: view_deferred_request is bound by
      // RequestItemBinding, so renaming either one must keep this pairing.
      case  com.belritra.scandium.R.layout.view_deferred_request:
        return RequestItemBinding.bind(view, bindingComponent);
      case  com.belritra.scandium.R.layout.webview_replacement:
        return WebViewReplacementBinding.bind(view, bindingComponent);
    }
    return null;
  }

  /**
   * This variant for several root views ignores every argument and always returns null, so a
   * layout with multiple roots gets no binding from this class.
   */
  ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // Do not provide way to bind to multi-layout
    return null;
  }

  /**
   * Tags have the form folder/layoutname_0, and each known string maps to its R.layout id. For
   * example, "layout/fragment_about_0" gives R.layout.fragment_about. A null tag returns 0 before
   * the switch, because switching on a null String would throw NullPointerException. Any tag not
   * listed also returns 0, which getDataBinder then turns into null.
   */
  int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    switch(tag) {
      case "layout/webview_replacement_0":
        return  com.belritra.scandium.R.layout.webview_replacement;
      case "layout/view_deferred_request_0":
        return  com.belritra.scandium.R.layout.view_deferred_request;
      case "layout/fragment_deferred_detail_0":
        return  com.belritra.scandium.R.layout.fragment_deferred_detail;
      case "layout/fragment_deferred_status_0":
        return  com.belritra.scandium.R.layout.fragment_deferred_status;
      case "layout/fragment_auth_ext_0":
        return  com.belritra.scandium.R.layout.fragment_auth_ext;
      case "layout/fragment_auth_int_0":
        return  com.belritra.scandium.R.layout.fragment_auth_int;
      case "layout/fragment_task_0":
        return  com.belritra.scandium.R.layout.fragment_task;
      case "layout/fragment_task_overview_0":
        return  com.belritra.scandium.R.layout.fragment_task_overview;
      // This tag and the layout-v21 tag further down both resolve to fragment_intro_welcome, so
      // the id loses which variant was inflated, and getDataBinder must inspect the tag itself.
      case "layout/fragment_intro_welcome_0":
        return  com.belritra.scandium.R.layout.fragment_intro_welcome;
      case "layout/view_control_0":
        return  com.belritra.scandium.R.layout.view_control;
      case "layout/view_deferred_header_0":
        return com.belritra.scandium.R.layout.view_deferred_header;
      case "layout/activity_auth_0":
        return  com.belritra.scandium.R.layout.activity_auth;
      case "layout/fragment_db_status_0":
        return  com.belritra.scandium.R.layout.fragment_db_status;
      case "layout/activity_task_overview_0":
        return  com.belritra.scandium.R.layout.activity_task_overview;
      case "layout/view_deferred_footer_0":
        return  com.belritra.scandium.R.layout.view_deferred_footer;
      case "layout/fragment_intro_loading_0":
        return  com.belritra.scandium.R.layout.fragment_intro_loading;
      case "layout/dialog_annotation_capture_0":
        return  com.belritra.scandium.R.layout.dialog_annotation_capture;
      case "layout/activity_intro_0":
        return  com.belritra.scandium.R.layout.activity_intro;
      case "layout/dialog_camera_preview_0":
        return  com.belritra.scandium.R.layout.dialog_camera_preview;
      case "layout/fragment_intro_signin_0":
        return  com.belritra.scandium.R.layout.fragment_intro_signin;
      case "layout/fragment_intro_signup_0":
        return  com.belritra.scandium.R.layout.fragment_intro_signup;
      // This is the only case with a folder other than plain layout. Its id is the same as the
      // default-folder welcome tag above.
      case "layout-v21/fragment_intro_welcome_0":
        return  com.belritra.scandium.R.layout.fragment_intro_welcome;
      case "layout/fragment_intro_signup_completed_0":
        return  com.belritra.scandium.R.layout.fragment_intro_signup_completed;
      case "layout/fragment_about_0":
        return  com.belritra.scandium.R.layout.fragment_about;
      case "layout/fragment_intro_qr_signin_0":
        return  com.belritra.scandium.R.layout.fragment_intro_qr_signin;
    }
    return 0;
  }

  /**
   * The bounds check turns any out-of-range id into null instead of an
   * ArrayIndexOutOfBoundsException. With three keys, 1 gives "headerViewModel", while 3 or -1
   * gives null.
   */
  String convertBrIdToString(int localId) {
    if (localId >= 0 && localId < InnerBrLookup.sKeys.length) {
      return InnerBrLookup.sKeys[localId];
    }
    return null;
  }

  /**
   * A key's position in sKeys is the id that convertBrIdToString accepts: 0 is "_all", 1
   * "headerViewModel", 2 "viewModel". Inserting or reordering names shifts every later id, so the
   * order must stay fixed.
   */
  private static class InnerBrLookup {
    static String[] sKeys = new String[]{
      "_all"
      ,"headerViewModel"
      ,"viewModel"};
  }
}
