/*
 * Builds the workflow nodes for gift-store startup, each tagged with its own integer id. A node
 * finishes by calling onCompleted, either right away or later from a KGConfig ready listener, so
 * the workflow waits for config readiness or popup data without blocking. The builders are
 * instance methods, so callers need a factory object.
 */
package com.lorlabex.giftstore.utils;

import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.workflow.IWorkNode;
import com.lorlabex.tools.workflow.WorkNode;
import com.lorlabex.tools.workflow.Worker;

import org.json.JSONObject;

public final class WorkNodeFactory {

    private static final int CALLBACK_POPUP_DATA = 1;
    private static final int CALLBACK_INIT_DATA = 2;
    private static final int CHECK_IS_READY = 3;
    private static final int CALLBACK_TIPS_DATA = 4;

    /**
     * The node stays open until the popup config reports ready. It then completes, and notifies
     * the host only when a popup is enabled or a trigger exists.
     */
    public WorkNode buildCallbackPopupDataWorkNode() {
        return WorkNode.build(CALLBACK_POPUP_DATA, new Worker() {
            @Override public void doWork(final IWorkNode currentNode) {
                KGGiftStore.get().getConfig().setPopupReadyListener(new KGConfig.OnReadyListener() {
                    @Override public void onReady() {
                        currentNode.onCompleted();

                        if (KGGiftStore.get().getConfig().popup == 0 &&
                                KGGiftStore.get().getConfig().findPopTriggerInfo() == null) {
                            return;
                        }

                        // The host receives {"code":0,"message":"ok","data":{"type":"popup"}}.
                        JSONObject data = new JSONObject();
                        JsonUtil.put(data, "code", 0);
                        JsonUtil.put(data, "message", "ok");

                        JSONObject dataInfo = new JSONObject();
                        JsonUtil.put(dataInfo, "type", "popup");

                        JsonUtil.put(data, "data", dataInfo);
                        KGGiftStore.get().getCallback().onGiftStoreCallback(data);
                    }
                });
            }
        });
    }

    public WorkNode buildCallbackInitDataWorkNode() {
        return WorkNode.build(CALLBACK_INIT_DATA, new Worker() {
            @Override public void doWork(IWorkNode current) {
                KGGiftStore.get().callbackInitData();
                current.onCompleted();
            }
        });
    }

    /**
     * Completes at once and schedules the config's tips task on the main thread three seconds
     * later, so later nodes are not held up by the delay.
     */
    public WorkNode buildCallbackTipsWorkNode() {
        return WorkNode.build(CALLBACK_TIPS_DATA, new Worker() {
            @Override public void doWork(IWorkNode currentNode) {
                currentNode.onCompleted();

                ThreadPools.getInstance().getMainHandler().postDelayed(KGGiftStore.get().getConfig().tipsTask, 3000);
            }
        });
    }

    public WorkNode buildCheckIsReady() {
        return WorkNode.build(CHECK_IS_READY, new Worker() {
            @Override public void doWork(final IWorkNode currentNode) {
                // If the config is already ready it completes now; otherwise a listener completes
                // the node when readiness arrives.
                if (KGGiftStore.get().getConfig().isReady()) {
                    currentNode.onCompleted();
                } else {
                    KGGiftStore.get().getConfig().setOnReadyListener(new KGConfig.OnReadyListener() {
                        @Override public void onReady() {
                            currentNode.onCompleted();
                        }
                    });
                }
            }
        });
    }
}
