package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;
import java.util.List;

/**
 * Tripmap reply: the trip posts. Copied with the Mapper.
 */
public class TripmapReadDatumModel {

    @Expose
    private List<Post> posts;

    public List<Post> getPosts() {
        return posts;
    }

    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }
}
