/*
 * Fills a detail page for one contact from fragment arguments prepared by the list screens. The
 * SHOW_TYPE ordinal decides whether UNIVERSAL_BOOK_INFO holds a UniversalBook (同学录 and 已报名会员) or a
 * LecturerBook (讲师录). The matching getters then fill the same name, company, position, type and
 * introduction views, with a different intro heading for each type. The picture comes from
 * UNIVERSAL_BOOK_PIC_URI for both types.
 */
package com.valrorio.happyrabbit.ui.contacts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.entities.LecturerBook;
import com.valrorio.happyrabbit.entities.UniversalBook;
import com.valrorio.happyrabbit.ui.LoadingFragment;
import com.valrorio.happyrabbit.utilites.CommonUtils;

public class UniversalBookDetailFragment extends LoadingFragment {
    ImageView mIconView;
    TextView mNameView;
    TextView mCompanyView;
    TextView mPositionView;
    TextView mNameTypeView;
    TextView mIntroTitleView;
    TextView mIntroDetailView;
    ImageView mRightView;
    String PicUrl;
    int mUid;
    UniversalBookActivity.ShowType mShowType = UniversalBookActivity.ShowType.同学录;
    UniversalBook mUniversalBook;
    LecturerBook mLecturerBook;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.universal_book_detail_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mIconView = (ImageView) view.findViewById(R.id.icon_view);
        mNameView = (TextView) view.findViewById(R.id.name_view);
        mCompanyView = (TextView) view.findViewById(R.id.company_view);
        mPositionView = (TextView) view.findViewById(R.id.position_view);
        mNameTypeView = (TextView) view.findViewById(R.id.name_type_view);
        mIntroTitleView = (TextView) view.findViewById(R.id.intro_title_view);
        mIntroDetailView = (TextView) view.findViewById(R.id.intro_detail_view);
        mRightView = (ImageView) view.findViewById(R.id.right_iv_view);
        // The right-hand image is hidden on every detail page.
        mRightView.setVisibility(View.GONE);

        mUid = CommonUtils.getUserId(getContext());
        Log.i("AppLog", "mUid: "+mUid);

        Bundle data = getArguments();
        // Decodes the same ordinal the hosting activity read, since the arguments are that
        // activity's intent extras.
        mShowType = UniversalBookActivity.ShowType.values()[data.getInt(UniversalBookDetailActivity.SHOW_TYPE)];
        // Must be non-null because equals is called on it below; LecturerBookFragment fills it
        // from getAvatar.
        PicUrl = data.getString(UniversalBookDetailActivity.UNIVERSAL_BOOK_PIC_URI);

        if(mShowType == UniversalBookActivity.ShowType.同学录 || mShowType == UniversalBookActivity.ShowType.已报名会员){

            // The parcelable is read as the type the show type implies; a sender pairing another
            // type with this show type makes the assignment throw a ClassCastException.
            mUniversalBook = data.getParcelable(UniversalBookDetailActivity.UNIVERSAL_BOOK_INFO);
            mNameView.setText(mUniversalBook.getUserName());
            mCompanyView.setText(mUniversalBook.getCompany());
            mPositionView.setText(mUniversalBook.getPosition());
            mNameTypeView.setText(mUniversalBook.getBranchName());
            mIntroDetailView.setText(mUniversalBook.getIntroduce());
            mIntroTitleView.setText("会员简介");


        }else if(mShowType == UniversalBookActivity.ShowType.讲师录){
            mLecturerBook = data.getParcelable(UniversalBookDetailActivity.UNIVERSAL_BOOK_INFO);
            mNameView.setText(mLecturerBook.getTeacherName());
            mCompanyView.setText(mLecturerBook.getCompany());
            mPositionView.setText(mLecturerBook.getPosition());
            // A null or empty industry shows a fixed default text instead of a blank field.
            mNameTypeView.setText(mLecturerBook.getIndustry() == null || mLecturerBook.getIndustry().isEmpty() ?
                    "教育行业":mLecturerBook.getIndustry());
            mIntroDetailView.setText(mLecturerBook.getIntorduce());
            mIntroTitleView.setText("讲师简介");
        }

        // Same rule as the list rows: an empty URL shows the default head, otherwise Glide loads
        // the URL after CommonUtils.replace.
        if(!PicUrl.equals("")) {
            Glide.with(getContext()).load(CommonUtils.replace(PicUrl)).into(mIconView);
        } else {
            mIconView.setImageResource(R.drawable.pic_defaut_head);
        }
    }
}
