package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.MvpPresenter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TodoDetailSubFragment<P extends MvpPresenter> extends MvpFragment<P> {
    private static final Logger logger = LoggerFactory.getLogger(TodoDetailSubFragment.class);

    protected String mTodoId;

    protected String mTodoObjectId;

    protected String mBinderId;
    protected boolean mCanWrite;

    protected BinderTodo mBinderTodo;
    protected BinderObject mBinderObject;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle; a missing key leaves the matching
        // field null.
        mTodoId = getArguments().getString("todo_id");
        mTodoObjectId = getArguments().getString("todo_object_id");
        mBinderId = getArguments().getString("binder_id");

        mBinderTodo = new BinderTodo();
        mBinderTodo.setId(mTodoId);
        mBinderTodo.setObjectId(mTodoObjectId);

        mBinderObject = new BinderObject();
        mBinderObject.setObjectId(mBinderId);
        mCanWrite = mBinderObject.canWrite();

        logger.info("mTodoId = {}, mTodoObjectId = {}, mBinderId = {}, mCanWrite = {}", mTodoId, mTodoObjectId, mBinderId, mCanWrite);
    }
}
