/*
 * Runs a Mine_S game in a real JavaFX window and checks both what the window shows and the game's
 * private fields. The toolkit starts once, and before each test a fresh game is started on a new
 * Stage. Every test body runs through onFx, so all UI calls happen on the FX thread and any
 * failure is passed back to JUnit. Widgets are found by fixed positions in the scene tree, and
 * fields are read by reflection, so the tests depend on both.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.FutureTask;
import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

//ゲームを実際のウィンドウで動かし、画面に出ているものを読むテスト
class Mine_STest{

  private Mine_S game;
  private Stage stage;

  @BeforeAll
  static void startFx(){
    // Platform.startup may run only once per JVM, which is why this is a static @BeforeAll.
    Platform.startup(() -> {});
  }

  @BeforeEach
  void open() throws Exception{
    onFx(() -> {
      game = new Mine_S();
      stage = new Stage();
      game.start(stage);
    });
  }

  interface FxAction{ void run() throws Exception; }

  static void onFx(FxAction action) throws Exception{
    FutureTask<Void> task = new FutureTask<>(() -> { action.run(); return null; });
    Platform.runLater(task);
    // get blocks the test thread until the action has run; an exception thrown inside comes back
    // wrapped in ExecutionException and fails the test.
    task.get();
  }

  Object field(String name) throws Exception{
    java.lang.reflect.Field f = Mine_S.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(game);
  }

  /**
   * The row for re-laying bombs is the second child of the centre VBox; its text field is at index
   * 1 and its button at index 2.
   */
  VBox vb(){ return (VBox)((BorderPane)stage.getScene().getRoot()).getCenter(); }
  HBox reLayRow(){ return (HBox)vb().getChildren().get(1); }
  TextField tf(){ return (TextField)reLayRow().getChildren().get(1); }

  Button cell(int x, int y) throws Exception{ return ((Button[][])field("buttons"))[x][y]; }

  //マスの画像のファイル名
  String shown(int x, int y) throws Exception{
    String url = ((ImageView)cell(x,y).getGraphic()).getImage().getUrl();
    // Keeping only the text after the last slash makes the check independent of where the images
    // are loaded from.
    return url.substring(url.lastIndexOf('/')+1);
  }

  void reLay(String text){
    tf().setText(text);
    ((Button)reLayRow().getChildren().get(2)).fire();
  }

  @Test
  void startShowsCoveredBoard() throws Exception{
    onFx(() -> {
      assertEquals("マインスイーパ", stage.getTitle());
      for(int x=0;x<Mine_S.X_LEN;x++) for(int y=0;y<Mine_S.Y_LEN;y++) assertEquals("blue_btn.png", shown(x,y));
      assertEquals("デフォルト：100個", tf().getPromptText());
      // The counter is cells minus bombs: 600 − 100 = 500 by default, and 600 − 30 = 570 or 600 −
      // 5 = 595 in the later tests.
      assertEquals(500, field("clr_counter"));
    });
  }

  //爆弾のマスか（flagは外周に1マスずつ余白がある）
  boolean bomb(int x, int y) throws Exception{ return ((int[][])field("flag"))[x+1][y+1]==1; }

  @Test
  void openingCellsShowsNumbersBombsAndClear() throws Exception{
    onFx(() -> {
      reLay("30");
      int[] hit = null, safe = null;
      // hit ends as the last bomb in scan order and safe as the last free cell; with 30 bombs
      // among 600 cells, both are set.
      for(int x=0;x<Mine_S.X_LEN;x++) for(int y=0;y<Mine_S.Y_LEN;y++) if(bomb(x,y)) hit = new int[]{x,y}; else safe = new int[]{x,y};
      cell(hit[0],hit[1]).fire();
      assertEquals("bakudan.png", shown(hit[0],hit[1]));
      assertEquals(true, field("flag_bomb"));
      cell(safe[0],safe[1]).fire(); //爆発したあとは再配置までマスは開かない
      assertEquals("blue_btn.png", shown(safe[0],safe[1]));
      assertEquals(true, field("flag_bomb"));
      // The count is still 570, so neither the bomb click nor the blocked click counted down.
      assertEquals(570, field("clr_counter"));

      reLay("30");
      for(int x=0;x<Mine_S.X_LEN;x++){
        for(int y=0;y<Mine_S.Y_LEN;y++){
          if(bomb(x,y)) continue;
          int left = (int)field("clr_counter");
          cell(x,y).fire();
          cell(x,y).fire(); //開いたマスをもう一度開いても数えない
          assertEquals(left-1, field("clr_counter"));
          int around = 0;
          // Thanks to the margin in flag, offsets of −1 at the board edge read a margin entry
          // instead of going out of bounds. The centre cell is never a bomb here, so including it
          // adds nothing.
          for(int dx=-1;dx<=1;dx++) for(int dy=-1;dy<=1;dy++) if(bomb(x+dx,y+dy)) around++;
          assertEquals(around+".png", shown(x,y), "("+x+","+y+")");
        }
      }
      assertEquals(false, field("flag_bomb"));
      assertEquals(0, field("clr_counter"));
    });
  }

  @Test
  void reLayingTakesOnlyCountsFrom1To600() throws Exception{
    onFx(() -> {
      cell(0,0).fire();
      reLay("5");
      assertEquals("5個爆弾を配置しました", tf().getPromptText());
      assertEquals(595, field("clr_counter"));
      int bombs = 0;
      // This sums every entry, margin included, so it counts bombs only if all other entries are
      // 0.
      for(int[] col : (int[][])field("flag")) for(int f : col) bombs += f;
      assertEquals(5, bombs);
      assertEquals("blue_btn.png", shown(0,0));
      Button first = cell(0,0);
      for(String bad : new String[]{"abc", "", "0", "601"}){
        reLay(bad);
        assertEquals("1～600の数字のみ有効です", tf().getPromptText(), bad);
        // assertSame shows that rejected input leaves the button array untouched instead of
        // rebuilding it.
        assertSame(first, cell(0,0), bad);
        assertEquals(595, field("clr_counter"), bad);
      }
    });
  }

  @Test
  void backgroundMenuSetsColour() throws Exception{
    onFx(() -> {
      MenuBar bar = (MenuBar)((BorderPane)stage.getScene().getRoot()).getTop();
      Color[] colours = {Color.LIGHTBLUE, Color.GREENYELLOW, Color.GHOSTWHITE};
      // The order 1, 2, 0 makes each fill differ from the one before, so every step proves a
      // change.
      for(int i : new int[]{1, 2, 0}){
        MenuItem item = bar.getMenus().get(0).getItems().get(i);
        item.fire();
        assertEquals(colours[i], vb().getBackground().getFills().get(0).getFill(), item.getText());
      }
    });
  }

}
