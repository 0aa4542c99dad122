/*
 * Drives the comment section of the product screen. It takes a loaded comment list from CacheData,
 * reorders it so that replies follow their parents, and renders it as ProductItemComment rows,
 * showing either the first four or all of them. Sending is a small state machine in
 * COMMENT_ACTION: the first tap opens the input field, the next starts the add-comment loader, and
 * later taps are ignored until finishLoadComment resets the state after the reloaded list arrives.
 * A tap on a row records that comment as the reply target in parentIdValue and parentName, which
 * the field and the request then use.
 */
package ru.taltalio.altair.ui.views.productItems;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ProductComment;
import ru.taltalio.altair.db.model.TaltalioUser;
import ru.taltalio.altair.ui.activities.ProductItemActivity;
import ru.taltalio.altair.ui.loaders.CacheData;
import ru.taltalio.altair.ui.utils.Constants;
import ru.taltalio.altair.ui.views.ProductItemComment;
import ru.taltalio.altair.ui.views.transformation.RoundedTransformation;

public class ProductCommentItem {
   private ProductItemActivity activity;
   private View parent;
   private ImageView comShowArrow;
   private TextView tvCommentsShowAll;
   private EditText etCommentsAdd;
   private TextView tvCommentsSend;
   private TextView tvCommentsCount;
   private TextView tvCommentsEmpty;
   private LinearLayout layoutCommentsBody;
   private View viewCommentsShowAll;
   List<ProductComment> list;

   private static final int COMMENT_NO_EDIT = 0;    //На данный момент нет открытой формы ввода комментария
   private static final int COMMENT_IN_EDIT = 1;    //Форма для ввода комментария открыта. Идет ввод комментария
   private static final int COMMENT_SEND = 2;       //Нажата кнопка для отправки комментария
   private static final int COMMENT_SENDED = 3;
   /**
    * The collapsed view shows this many rows, and a list longer than this gets the show-all
    * toggle.
    */
   private static final int COMMETNS_COUNT_HIDE = 4;
   /**
    * Current send state; sendAction moves it forward and finishLoadComment resets it to
    * COMMENT_NO_EDIT.
    */
   private int COMMENT_ACTION = COMMENT_NO_EDIT;
   private boolean isExpandCom = false;
   public int commentPage = 0;
   /**
    * A value of -1 means there is no reply target; otherwise this is the id of the comment being
    * answered, which is sent as parentId.
    */
   private int parentIdValue = -1;
   /**
    * Prefix put into the input field when replying, which is the tapped author's name followed by
    * ", ".
    */
   private String parentName = "";

   public ProductCommentItem(ProductItemActivity theActivity, View parentView) {
      activity = theActivity;
      parent = parentView;
      comShowArrow = (ImageView) parentView.findViewById(R.id.ivLLShowAll);
      tvCommentsShowAll = (TextView) parentView.findViewById(R.id.tvCommentsShowAll);
      etCommentsAdd = (EditText) parentView.findViewById(R.id.etPiCommentsAdd);
      tvCommentsSend = (TextView) parentView.findViewById(R.id.tvPiCommentsSend);
      tvCommentsCount = (TextView) parentView.findViewById(R.id.tvPiCommentsCount);
      tvCommentsEmpty = (TextView) parentView.findViewById(R.id.tvCommentsEmpty);
      layoutCommentsBody = (LinearLayout) parentView.findViewById(R.id.llPiCommentsBody);
      viewCommentsShowAll = parentView.findViewById(R.id.rlPiCommentsShowAll);
   }

   public void preLoadData() {
      // Resets the header to the empty state: count zero, empty label shown, show-all row hidden.
      tvCommentsCount.setText("0");
      tvCommentsEmpty.setVisibility(View.VISIBLE);
      commentsHideAll();
      parent.findViewById(R.id.rlPiCommentsShowAll).setVisibility(View.GONE);
   }

   private void commentsHideAll() {
   }

   public void clearData() {
      if (list != null) {
         list.clear();
      }
      if (layoutCommentsBody.getChildCount() > 0) {
         layoutCommentsBody.removeAllViews();
      }
      preLoadData();
   }

   public void finishLoadComment(int mLoaderId) {
      // Destroyed so that the next sendComment's initLoader creates a fresh loader with the new
      // arguments; LoaderManager would otherwise reuse the existing loader with this id.
      activity.getSupportLoaderManager().destroyLoader(Constants.LOADER_PRODUCTS_ADD_COMMENT);
      list = CacheData.getInstance().get(mLoaderId);
      // Reversed before sorting, so sortWithParent sees the comments in the opposite of the cached
      // order, and a reply is nested only if its parent comes before it after the reversal.
      Collections.reverse(list);
      list = sortWithParent(list);
      // With five or more comments only the first four are drawn and the show-all row appears;
      // with four or fewer all of them are drawn. Both cases start collapsed.
      if (list.size() > COMMETNS_COUNT_HIDE) {
         isExpandCom = false;
         viewCommentsShowAll.setVisibility(View.VISIBLE);
         hideComments();
      } else {
         isExpandCom = false;
         viewCommentsShowAll.setVisibility(View.GONE);
         fillComments(list);
      }

      // Resetting the reply target and the send state here is what lets the next tap open the
      // input field again after a send.
      parentIdValue = -1;
      COMMENT_ACTION = COMMENT_NO_EDIT;
   }

   /**
    * countShow must not exceed list.size(). The count label always shows the full list size, not
    * countShow. An empty list leaves the count and the empty label as they were.
    */
   private void fillComments(List<ProductComment> list, int countShow) {

      if (layoutCommentsBody.getChildCount() > 0) {
         layoutCommentsBody.removeAllViews();
      }

      if (list.size() > 0) {
         Log.e("ProductComments", "Count " + list.size());
         tvCommentsCount.setText(list.size() + "");
         tvCommentsEmpty.setVisibility(View.GONE);

         for (int i = 0; i < countShow; i++) {
            ProductComment item = list.get(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Comments with a parent id above zero are indented 40 px.
            if (item.getParentId() > 0) {
               params.setMargins(40, 0, 0, 0);
            }
            // Counts direct replies across the whole list, so a collapsed view still shows the
            // full number; each call scans the list, which makes one fill quadratic in the list's
            // length.
            item.setChildCount(getChildCount(list, item.getId()));

            layoutCommentsBody.addView(addCommentToView(item), params);
         }
      }
   }

   private void fillComments(List<ProductComment> list) {
      fillComments(list, list.size());
   }

   /**
    * Данные для проверки сортировки
    */
   private void testParentSort() {
      List<ProductComment> testComments = new ArrayList<>(6);
      ProductComment comment1 = new ProductComment(1, 0, "Text1", "You", 0);
      ProductComment comment2 = new ProductComment(2, 0, "Text2", "You", 0);
      ProductComment comment3 = new ProductComment(3, 1, "Text3", "You", 0);
      ProductComment comment4 = new ProductComment(4, 0, "Text4", "You", 0);
      ProductComment comment5 = new ProductComment(5, 2, "Text5", "You", 0);
      ProductComment comment6 = new ProductComment(6, 2, "Text6", "You", 0);

      testComments.add(comment1);
      testComments.add(comment2);
      testComments.add(comment3);
      testComments.add(comment4);
      testComments.add(comment5);
      testComments.add(comment6);
      sortWithParent(testComments);
      Log.e("Check comments", "Check");
   }


   /**
    * A comment whose parent is already in the result goes after that parent and its existing
    * replies and their replies, keeping arrival order among siblings, and is marked isAnswer. Any other
    * comment is appended. For the input 1, 2, 3→1, 4, 5→2, 6→2 the result is 1, 3, 2, 5, 6, 4.
    */
   private List<ProductComment> sortWithParent(List<ProductComment> source) {
      List<ProductComment> result = new ArrayList<>(source.size());
      for (int i = 0; i < source.size(); i++) {
         ProductComment comment = source.get(i);
         int parentId = comment.getParentId();

         // Only the comments already placed are searched, so a reply that arrives before its
         // parent is kept as a top-level entry and is not marked isAnswer.
         int parentPos = parentPosition(parentId, result);
         if (parentPos == -1) {
            result.add(comment);
         } else {
            // This sets the flag on the comment object itself, so it stays set on the same
            // instance the source list holds.
            comment.isAnswer = true;
            checkParentCount(result, parentPos, parentId, comment);
         }
      }
      return result;
   }

   /**
    * Counts direct replies only: in 1, 3, 2, 5, 6, 4, comment 2 has 2 and comment 1 has 1, and
    * replies to replies are not added to their grandparent's count.
    */
   private int getChildCount(List<ProductComment> result, int idParent) {
      int count = 0;
      for (ProductComment pc : result) {
         if (pc.getParentId() == idParent) count++;
      }
      return count;
   }

   /**
    * Steps forward past the entries below the parent: its replies and their replies. Running off
    * the end is handled by catching IndexOutOfBoundsException and appending. The recursion depth
    * equals the number of such entries already placed.
    */
   private void checkParentCount(List<ProductComment> result, int parentPos, int parentId, ProductComment comment) {
      int checkedPos = parentPos + 1;
      try {
         ProductComment prcom = result.get(checkedPos);
         // An entry stays inside the parent's block while its own parent sits at or after the
         // parent's position; an entry whose parent is earlier, or absent and so at -1, ends the
         // block. For example, placing 5→2 into 1, 3, 2, 4: the parent is at position 2, entry 4
         // has parent position -1, so 5 is inserted at position 3.
         if (parentPosition(prcom.getParentId(), result) < parentPosition(parentId, result)) {
            result.add(checkedPos, comment);
         } else {
            checkParentCount(result, checkedPos, parentId, comment);
         }
      } catch (IndexOutOfBoundsException e) {
         e.printStackTrace();
         result.add(comment);
      }
   }

   /**
    * Linear search by id; returns -1 when no comment in the list has that id.
    */
   private int parentPosition(int parentId, List<ProductComment> source) {
      for (int i = 0; i < source.size(); i++) {
         if (source.get(i).getId() == parentId) {
            return i;
         }
      }
      return -1;
   }

   /**
    * Создаём view для комментария
    *
    * @return экземпляр layout
    */
   public ProductItemComment addCommentToView(@NonNull ProductComment comment) {
      View.OnClickListener answerListener = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            TaltalioUser taltalioUser = TaltalioUser.loadCurrentUser();
            // Without a logged-in user, only the auth dialog appears and no reply target is
            // recorded.
            if (taltalioUser == null) {
               activity.showCheckAuthDialog();
            } else {
               try {
                  parentIdValue = ((ProductItemComment) v).mId;
                  parentName = ((ProductItemComment) v).getNameAuthor() + ", ";
                  // If the field is already open, it is refilled with the new name prefix;
                  // otherwise the send path opens it from COMMENT_NO_EDIT, and does nothing while
                  // a send is in progress.
                  if (COMMENT_ACTION == COMMENT_IN_EDIT) {
                     showCommentField();
                  } else {
                     clickCommentSend(0, 0, "", 0);
                  }
               } catch (Exception e) {
               }
            }
         }
      };

      ProductItemComment item = new ProductItemComment(activity);
      item.setOnClickListener(answerListener);
      // The avatar falls back to site_user on a load error, and is resized to a comment_img_size
      // square and center-cropped.
      Picasso.with(activity)
              .load(comment.getImage())
              .error(R.drawable.site_user)
              .transform(new RoundedTransformation((int) activity.getResources().getDimension(R.dimen.comment_img_size), 1))
              .resizeDimen(R.dimen.comment_img_size, R.dimen.comment_img_size)
              .centerCrop()
              .into(item.getImageAuthor());
      // The time is in seconds; multiplying by 1000L does the arithmetic in long, since a value of
      // about 1.7 billion seconds times 1000 would overflow an int.
      String date = DateUtils.formatDateTime(activity, comment.getTime() * 1000L, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
              | DateUtils.FORMAT_NUMERIC_DATE);
      item.setCommentDate(date);
      item.setCommentText(comment.getContent());
      item.setAuthor(comment.getAuthor());
      // Order matters: the count text is cleared, showAnswer fills it if there are replies, and
      // setAnswer runs last, so a reply row hides both answer views whatever showAnswer set.
      item.setCommentAnswers("");
      item.showAnswer(comment.getChildCount());
      item.setAnswer(comment.isAnswer);
      item.setTag(comment);
      // The answer listener reads mId to set parentIdValue.
      item.mId = comment.getId();
      return item;
   }

   public void clickCommentSend(int productId, int userId, String comment, int parentId) {
      sendAction(productId, userId, comment, parentId);
   }

   private void showCommentField() {
      etCommentsAdd.setVisibility(View.VISIBLE);
      etCommentsAdd.setFocusable(true);
      etCommentsAdd.setFocusableInTouchMode(true);
      etCommentsAdd.setText("");
      etCommentsAdd.append(parentName);
      etCommentsAdd.requestFocus();
      InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.showSoftInput(etCommentsAdd, InputMethodManager.SHOW_IMPLICIT);
      tvCommentsSend.setText("Отправить");
      // The scroll is posted to the scroll view 350 ms later instead of running now, bringing the
      // field at the bottom into view after the delay.
      activity.scrollView.postDelayed(new Runnable() {

         @Override
         public void run() {
            activity.scrollView.fullScroll(View.FOCUS_DOWN);
         }
      }, 350);

   }

   /**
    * COMMENT_NO_EDIT opens the field and moves to COMMENT_IN_EDIT. COMMENT_IN_EDIT hides the
    * keyboard, starts the request and moves to COMMENT_SEND. Any other state ignores the call, so
    * repeated taps during a send don't start another request.
    */
   private void sendAction(int productId, int userId, String comment, int parentId) {
      switch (COMMENT_ACTION) {
         case COMMENT_NO_EDIT:
            showCommentField();
            COMMENT_ACTION = COMMENT_IN_EDIT;
            break;
         case COMMENT_IN_EDIT:
            ProductItemActivity.hideSoftKeyboard(activity);
            sendComment(productId, userId, comment, parentId);
            COMMENT_ACTION = COMMENT_SEND;
            break;
         default:
            break;
      }
   }

   private void sendComment(int productId, int userId, String comment, int parentId) {
      Bundle args = new Bundle(4);
      args.putInt("productId", productId);
      args.putInt("userId", userId);
      args.putString("comment", comment);
      // The parentId sent comes from parentIdValue, which a row tap sets or which stays -1, rather
      // than from the parentId argument.
      args.putInt("parentId", parentIdValue);
      activity.mLoaderId = Constants.LOADER_PRODUCTS_ADD_COMMENT;
      LOG_COMMENT("sendComment", productId, userId, comment, parentIdValue);
      // forceLoad starts loading right away; the activity, passed in as the callbacks, receives
      // the result.
      activity.getSupportLoaderManager()
              .initLoader(activity.mLoaderId, args, activity)
              .forceLoad();
   }

   public static void LOG_COMMENT(String methodName, int productId, int userId, String comment, int parentId) {
   }

   /**
    * Resets the reply target and the field but leaves COMMENT_ACTION as it is.
    */
   public void clearComment() {
      parentIdValue = -1;
      parentName = "";
      etCommentsAdd.setText("");
      etCommentsAdd.setVisibility(View.GONE);
      tvCommentsSend.setText("Оставить комментарий");
   }

   public String getCommentText() {
      return etCommentsAdd.getText().toString();
   }

   public void actionComments() {
      // Toggles between showing all rows and showing the first COMMETNS_COUNT_HIDE rows, updating
      // the arrow and the label to match.
      isExpandCom = !isExpandCom;
      if (isExpandCom) {
         expandComments();
      } else {
         hideComments();
      }
   }

   private void expandComments() {
      int imgResource = R.drawable.arrow_top;
      String text = "Свернуть все";
      comShowArrow.setImageResource(imgResource);
      tvCommentsShowAll.setText(text);
      fillComments(list);
   }

   private void hideComments() {
      int imgResource = R.drawable.arrow_bottom;
      String text = "Показать все";
      comShowArrow.setImageResource(imgResource);
      tvCommentsShowAll.setText(text);
      // Draws the first four rows, so the list must hold at least four comments.
      fillComments(list, COMMETNS_COUNT_HIDE);
   }
}
