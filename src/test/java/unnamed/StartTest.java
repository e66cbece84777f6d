package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import dorsato.Status;
import dorsato.utilities.CurrentClient;

public class StartTest {

    @Test
    public void opensTheMainWindowOnTheRegisterView() throws Exception {
        MainController controller = SwingDriver.startProgram();
        try {
            assertTrue(controller.mainFrame.isShowing());
            assertEquals(Status.TABLE_REGISTER_EXAMINATION, controller.currentStatus);
            assertTrue(controller.registerPanel.isShowing());
            assertEquals("admin", CurrentClient.getInstance().getClient().getSurname());
            assertEquals("admin", controller.registerPanel.userField.getText());
        } finally {
            SwingDriver.onEdt(controller.mainFrame::dispose);
        }
    }
}
