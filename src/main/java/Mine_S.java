/*
 * Runs a minesweeper game in JavaFX on a 30 by 20 grid of buttons, with a status canvas, a
 * bomb-count field with a re-place button, and a menu for the background colour. The constructor
 * zeroes the arrays and sets the default of 100 bombs. start builds the window, draws the status,
 * then calls Clear to create the buttons, place the bombs and count neighbours. Cell clicks go
 * through MyEventHandler, which reads the padded bomb array and the neighbour counts, lowers the
 * count of safe cells left and redraws the canvas. The re-place handler resets the shared arrays
 * and flags, then repeats the same draw-then-Clear order.
 */
import javafx.application.Application;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Stage;

public class Mine_S extends Application{

  public static final int X_LEN = 30;
  public static final int Y_LEN = 20;
  private Image[] img = new Image[2]; //GridPaneの背景,爆弾のimg
  /**
   * flag has one extra cell on every side so neighbour sums never index outside the array; the
   * border stays 0 and cell (x,y) is stored at [x+1][y+1].
   */
  private int [][] flag = new int[X_LEN+2][Y_LEN+2]; //爆弾みたいなもの
  /**
   * A cell marked here is not counted again, so opening the same cell twice lowers clr_counter
   * only once.
   */
  private int [][] flag_op = new int[X_LEN][Y_LEN]; //一回プレイヤーがそこをあけた、そしてそれに爆弾の数をカウントするための。
  private boolean flag_bomb; //開けてたところが爆発弾?
  private int[][] kazu = new int[X_LEN][Y_LEN]; //それぞれのマスに置く爆弾の数を配列にするやつ
  /**
   * Clear lowers this for each bomb it places, so it holds the requested total only until Clear
   * runs.
   */
  private int counter; //爆弾の数
  /**
   * Counts the safe cells not yet opened; when it reaches 0 the canvas shows the clear message.
   */
  private int clr_counter; //あいてるマスの数
  private GridPane gp;
  private Button buttons[][];
  private TextField tf;
  private Canvas cv;
  private boolean flag_cv; //Canvasの描画用
  private VBox vb;

  public Mine_S(){
    //Imageの読み込み
    img[0] = new Image("imgs/blue_btn.png");
    img[1] = new Image("imgs/bakudan.png");

    //爆弾の座標を配列に格納 0はなし、1は爆弾
    for(int x=0;x<X_LEN+2;x++){
      for(int y=0;y<Y_LEN+2;y++){
        flag[x][y] = 0;
        if(x<X_LEN && y<Y_LEN){
          kazu[x][y] = 0;
          flag_op[x][y] = 0;
        }
      }
    }
    this.counter = 100;
    // With the default, 600 cells minus 100 bombs leaves 500 safe cells.
    this.clr_counter = X_LEN*Y_LEN -counter;
    // The canvas is 600 pixels wide, matching 30 cells at 20 pixels each, and 40 high for one line
    // of text.
    this.cv = new Canvas(X_LEN*20,40);
    this.flag_cv = false;
    this.flag_bomb = false;
  }




  public void start(Stage primaryStage) throws Exception{

    //背景色選択
    MenuBar menu_bar = new MenuBar();
    menu_bar.setBackground(new Background(new BackgroundFill(Color.LIGHTGRAY,null,null)));
    Menu menu = new Menu("背景色");

    MenuItem [] items = new MenuItem[3];
    items[0] = new MenuItem("ライト・ブルー");
    items[1] = new MenuItem("グリーン・イエロー");
    items[2] = new MenuItem("ゴースト・ホワイト");
    items[0].setId("LIGHTBLUE");
    items[1].setId("GREENYELLOW");
    items[2].setId("GHOSTWHITE");

    menu_bar.getMenus().add(menu);
    menu.getItems().addAll(items);
    C_EventHandler ch = new C_EventHandler();
    menu.addEventHandler(ActionEvent.ANY,ch);


    //パネルと盤/////////////////////////////////////////////////////////////////////////
    gp = new GridPane();
    buttons = new Button[X_LEN][Y_LEN];

    //canvas
    Draw_cv();

    //再配置
    Label lb = new Label("爆弾の数");
    tf = new TextField();
    tf.setPromptText("デフォルト：100個");

    Button btn_re = new Button("再配置");
    R_EventHandler re_h = new R_EventHandler();
    btn_re.addEventHandler(ActionEvent.ANY,re_h);

    HBox hb_re = new HBox();
    hb_re.setAlignment(Pos.CENTER);
    hb_re.setSpacing(30);
    ObservableList re_list = hb_re.getChildren();
    re_list.add(lb);
    re_list.add(tf);
    re_list.add(btn_re);

    //盤の初期化と爆弾の配置
    Clear();

    //レイアウト
    vb = new VBox();
    ObservableList cn = vb.getChildren();
    cn.add(cv);
    cn.add(hb_re);
    cn.add(gp);
    vb.setAlignment(Pos.CENTER);
    vb.setBackground(new Background(new BackgroundFill(Color.LIGHTBLUE, null,null)));
    vb.setPadding(new Insets(10));
    vb.setSpacing(5);

    BorderPane bp = new BorderPane();
    bp.setTop(menu_bar);
    bp.setCenter(vb);


    primaryStage.setScene(new Scene(bp));
    primaryStage.setTitle("マインスイーパ");
    primaryStage.show();

  }

  public void Draw_cv(){
    GraphicsContext ctx = cv.getGraphicsContext2D();
    ctx.setFont(new Font(30));
    ctx.clearRect(0,0,cv.getWidth(),cv.getHeight());
    // The branch order sets priority: a cleared board first, then an explosion, then progress, and
    // otherwise the starting bomb count; the text x offsets scale with X_LEN, e.g. 30*13/3 = 130.
    if(clr_counter==0){
      ctx.setFill(Color.BLACK);
      ctx.fillText("クリア!!Thank you for playing!!",X_LEN*4,25);
    }else if(flag_bomb==true){
      ctx.setFill(Color.RED);
      ctx.fillText("爆発してしまいました・・・",X_LEN*13/3,25);
    }else if(flag_cv==true){
      ctx.setFill(Color.BLUE);
      ctx.fillText("爆弾のないマスは残り"+clr_counter+"個です!!",X_LEN*23/6,25);

    }else{
      ctx.setFill(Color.RED);
      ctx.fillText(counter+"個の爆弾を回避しましょう!!",X_LEN*25/6,25);
    }
  }

  public void Clear(){
    MyEventHandler eh = new MyEventHandler();

    ImageView[][] iv =new ImageView[X_LEN][Y_LEN];
      for(int x=0;x<X_LEN;x++){
        for(int y=0;y<Y_LEN;y++){
        iv[x][y] = new ImageView(img[0]);
        iv[x][y].setFitWidth(20);
        iv[x][y].setFitHeight(20);

        buttons[x][y] = new Button();
        buttons[x][y].setGraphic(iv[x][y]);
        buttons[x][y].setBackground(new Background(new BackgroundFill(Color.WHITE,null,null)));

        // The id encodes position as x + 30*y, e.g. cell (5,2) gets id 65, which MyEventHandler
        // decodes.
        String id = ""+(x+X_LEN*y);
        buttons[x][y].setId(id);
        buttons[x][y].addEventHandler(ActionEvent.ANY,eh);

        gp.setMaxWidth(X_LEN*10);
        gp.setMaxHeight(Y_LEN*10);
        gp.add(buttons[x][y],x,y);

        //残りのマス数に対する残りの爆弾数の割合で爆弾を置く
        int temp = (int)(Math.random()*(X_LEN*Y_LEN-(x*Y_LEN+y)));
        if(temp<counter){
          flag[x+1][y+1]=1; //flagは外周に1マスずつ余白があるので+1ずらして置く
          counter--;
        }
        System.out.println("flag:"+flag[x+1][y+1]+"id:"+(x*Y_LEN+y)+"temp:"+temp+"counter:"+counter);
      }
    }

      //周囲8マスの爆弾の数を数える（flagは+1ずれているので[x+1][y+1]が自分のマス）
     for(int x=0;x<X_LEN;x++){
       for(int y=0;y<Y_LEN;y++){
          // Sums the eight neighbours around [x+1][y+1], leaving out the cell itself; edge cells
          // pick up border zeros. The result, 0 to 8, selects the image imgs/<n>.png.
          kazu[x][y] = flag[x][y] + flag[x+1][y] + flag[x+2][y] + flag[x][y+1] + flag[x+2][y+1]
                            + flag[x][y+2] + flag[x+1][y+2] + flag[x+2][y+2];
       }
    }
  }

  private class C_EventHandler implements EventHandler<ActionEvent>{

    @Override
    public void handle(ActionEvent event){
      // Attached to the Menu, this handler receives events from its items; the target is the
      // chosen MenuItem, whose id selects the colour.
      MenuItem t = (MenuItem)event.getTarget();
      String str = t.getId();
      if(str.equals("LIGHTBLUE")) vb.setBackground(new Background(new BackgroundFill(Color.LIGHTBLUE,null,null)));
      if(str.equals("GREENYELLOW")) vb.setBackground(new Background(new BackgroundFill(Color.GREENYELLOW,null,null)));
      if(str.equals("GHOSTWHITE")) vb.setBackground(new Background(new BackgroundFill(Color.GHOSTWHITE,null,null)));
    }

  }

  //入力値で再配置
  private class R_EventHandler implements EventHandler<ActionEvent>{

    @Override
    public void handle(ActionEvent event){
      try{
        // Any text that is not a number, including empty text, lands in the catch with the same
        // prompt as an out-of-range value.
        int num = Integer.parseInt(tf.getText());
        if(num<=0 || num>X_LEN*Y_LEN){
          tf.setPromptText("1～"+(X_LEN*Y_LEN)+"の数字のみ有効です");
          tf.setText(null);
        }else{
          for(int x=0;x<X_LEN;x++){
           for(int y=0;y<Y_LEN;y++){
             // Only the interior is reset; the border is already 0 and Clear recomputes kazu.
             flag[x+1][y+1]=0;
             flag_op[x][y]=0;
           }
          }
          counter = num;
          // Entering 600 leaves clr_counter at 0, so the next draw shows the clear message at
          // once.
          clr_counter = X_LEN*Y_LEN - counter;
          tf.setPromptText(counter+"個爆弾を配置しました");
          tf.setText(null);
          flag_cv = false;
          flag_bomb = false;
          Draw_cv();
          Clear();

        }
      }catch(NumberFormatException e){
        tf.setPromptText("1～"+(X_LEN*Y_LEN)+"の数字のみ有効です");
        tf.setText(null);
      }
    }

  }

  private class MyEventHandler implements EventHandler<ActionEvent>{

    @Override
    public void handle(ActionEvent event){
      Button b = (Button)event.getTarget();
      String id = b.getId();
      int index = Integer.parseInt(id);
      // Example: id 65 gives y = 65/30 = 2 and x = 65 - 60 = 5.
      int y = index/X_LEN;
      int x = index - y*X_LEN;
      // After an explosion no cell opens until the re-place handler clears flag_bomb.
      if(flag_bomb) return; //爆発したら再配置までマスは開けない

      if(flag[x+1][y+1]==1){
        ImageView iv = new ImageView(img[1]);
        iv.setFitWidth(20);
        iv.setFitHeight(20);
        buttons[x][y].setGraphic(iv);
        flag_bomb = true;
        Draw_cv();
      }else{
        ImageView iv = new ImageView(new Image("imgs/"+kazu[x][y]+".png"));
        iv.setFitWidth(20);
        iv.setFitHeight(20);
        buttons[x][y].setGraphic(iv);

        // Clicking an opened cell again redraws its image but skips the count.
        if(flag_op[x][y]==0){
          clr_counter -= 1;
          flag_op[x][y] = 1;
          flag_cv = true;
          Draw_cv();
        }

        // When the last safe cell opens, clr_counter is 0 and Draw_cv's first branch shows the
        // clear message.
        if(clr_counter==0){
          Draw_cv();
        }
      }

    }

  }


  public static void main(String[] args){
    // launch creates the Application through its public no-argument constructor, then calls start
    // on the JavaFX thread.
    Application.launch(args);
  }

}
