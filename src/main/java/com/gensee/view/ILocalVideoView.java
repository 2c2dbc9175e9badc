package com.gensee.view;

/** A view that shows the local camera. */
public interface ILocalVideoView {
}
