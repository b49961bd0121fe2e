/*
 * The app's start command under Robolectric (see README): launches the app and does the steps of
 * the system property "steps", separated by "|": "type:<line>", "say:<line>", "tap:<id name>[#n]",
 * "enter:<id name>=<text>", "tapText:<text>", "wait:<seconds>", "allow" / "deny" (answer a
 * permission prompt), "up" (the title bar's back arrow), "back", "hear:<line>" (the microphone
 * hears it, no tap), "pull:<id name>", "headset:on" / "headset:off", "ring:<number>", "hangup",
 * "launch" (start the app again). After each step it prints what happened; at the end it saves a
 * picture of the screen, if one is open, as target/app-run.png. Excluded from the plain test run.
 */
package standin.run;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
    @Test
    public void run() throws Exception {
        AppDriver driver = AppDriver.launch();
        System.out.print(driver.report());
        String steps = System.getProperty("steps", "");
        for (String step : steps.isEmpty() ? new String[0] : steps.split("\\|")) {
            String[] parts = step.split(":", 2);
            switch (parts[0]) {
                case "type":
                    driver.type(parts[1]);
                    break;
                case "say":
                    driver.say(parts[1]);
                    break;
                case "hear":
                    driver.hear(parts[1]);
                    break;
                case "tap":
                    driver.tap(parts[1]);
                    break;
                case "enter":
                    String[] field = parts[1].split("=", 2);
                    driver.enter(field[0], field[1]);
                    break;
                case "tapText":
                    driver.tapText(parts[1]);
                    break;
                case "pull":
                    driver.pull(parts[1]);
                    break;
                case "wait":
                    driver.waitFor(Integer.parseInt(parts[1]));
                    break;
                case "allow":
                case "deny":
                    driver.answerPermission(parts[0].equals("allow"));
                    break;
                case "up":
                    driver.up();
                    break;
                case "back":
                    driver.back();
                    break;
                case "headset":
                    driver.headsetAudio(parts[1].equals("on"));
                    break;
                case "ring":
                    driver.ring(parts[1]);
                    break;
                case "hangup":
                    driver.hangUp();
                    break;
                case "launch":
                    driver.start();
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            System.out.print(driver.report());
        }
        File picture = new File("target/app-run.png");
        if (driver.savePicture(picture)) {
            System.out.println("picture: " + picture.getAbsolutePath());
        }
    }
}
