package com.alritro.stubs.portal;

/**
 * Stand-in (part of the portal server): to-do counts (com.alritro.meap.api.todo.service.ITodoApi
 * getMyCount), feedback (com.alritro.meap.api.basic.service.IUserFeedbackApi feedback) and
 * message receipts (com.alritro.meap.api.basic.service.ISendOperationApi takeReceipt).
 */
public final class MiscService {
    private MiscService() {
    }

    public static void register(PortalServer.Registry r) {
        r.add("com.alritro.meap.api.todo.service.ITodoApi", "getMyCount", c -> {
            int[] n = ParkService.approvals(c.user().userId);
            return new Node("r").i("MyApprovingCount", n[0]).i("MyApprovedCount", n[1]);
        });
        r.add("com.alritro.meap.api.basic.service.IUserFeedbackApi", "feedback", c -> {
            PortalState.User u = c.user();
            synchronized (c.state) {
                c.state.feedback.add(new String[] { u.userId, c.param("createTime"), c.param("content") });
            }
            return new Node("r").s("value", "success");
        });
        r.add("com.alritro.meap.api.basic.service.ISendOperationApi", "takeReceipt", c -> {
            c.user();
            return new Node("r").s("value", "success");
        });
    }
}
