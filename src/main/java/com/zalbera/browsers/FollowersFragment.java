/*
 * Lists the users who follow the signed-in user, read from
 * RegisterApplication.getUser().followers. Once the activity exists, each User is copied into a
 * FollowCommentModel. A CommentListAdapter subclass draws each row from the row_follow layout with
 * name and avatar. Tapping a row opens ProfileActivity for that user's id and closes the host
 * activity.
 */
package com.zalbera.browsers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import cyvedex.adam.server.RegisterApplication;
import cyvedex.adam.server.User;

import renlalin.comments.core.CommentListAdapter;
import renlalin.comments.core.CommentModel;

public class FollowersFragment extends ListFragment {

    ArrayList<CommentModel> list = new ArrayList<CommentModel>();

    public FollowersFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        for (User user : RegisterApplication.getUser().followers){
            FollowCommentModel model = new FollowCommentModel();
            model.setUserId(user.userId);
            // Long.parseLong throws on a null or non-numeric id; the exception is ignored and the
            // model keeps the id it already had.
            try{model.setFacebookId(Long.parseLong(user.facebookId));}catch (Exception e){}
            model.setMemberName(user.name);
            model.setMenmberLikeCount(user.likeCount);
            model.following = user.isFollowing;
            list.add(model);
        }
        setListAdapter(new CommentListAdapter(getActivity(), list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                ViewHolder holder;
                // A new row gets a ViewHolder, stored as the view's tag and set as click listener
                // on both the avatar and the name. A recycled row reuses its holder and only
                // rebinds the model and contents.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_follow, null);
                    holder = new ViewHolder();
                    holder.name = (TextView) convertView.findViewById(R.id.textName);
                    holder.person = (ImageView) convertView.findViewById(R.id.personCommentImage);
                    holder.person.setOnClickListener(holder);
                    holder.name.setOnClickListener(holder);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                FollowCommentModel model = (FollowCommentModel) getItem(position);
                holder.model = model;

                holder.name.setText(model.getMemberName());

                // The avatar bitmap is looked up in persons by Facebook id; when it is absent, the
                // anonimous image is used.
                if (persons.containsKey(model.getFacebookId())) {
                    holder.person.setImageBitmap(persons.get(model.getFacebookId()));
                } else {
                    holder.person.setImageBitmap(anonimous);
                }
                return convertView;
            }
        });
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent= new Intent(getActivity(),ProfileActivity.class);
        // list positions match adapter positions because the adapter was built on this same list.
        intent.putExtra("userId", list.get(position).getUserId());
        startActivity(intent);
        // Finishing the host means Back from the profile does not come back to this list.
        getActivity().finish();
    }

    static class FollowCommentModel extends CommentModel{
        /**
         * Carries the user's isFollowing flag alongside the comment fields.
         */
        boolean following;
    }
}
