// Stand-in for the chat service SDK's unread-count observer interface (implemented by the app).
package io.rong.imkit.manager;

public interface IUnReadMessageObserver {
    void onCountChanged(int count);
}
