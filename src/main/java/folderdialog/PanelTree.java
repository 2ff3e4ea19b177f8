/*
 * Shows a folder tree in a Swing panel, either of the local disks under a "PC" node that lists the
 * file system roots, or of an FTP site reached through an FtpDriver under a node labelled with the
 * login directory. Nodes are filled lazily: createChildNode lists one folder's subfolders, merges
 * them into its children in sorted order, drops children that vanished and returns the child with
 * a requested name. setSite picks the root, sets isLocal and delimiter, which every later listing
 * and path depend on, and calls setCurrentDir to walk a path down to a node and select it.
 * Selecting a node calls folderSelected and then re-lists and expands that node.
 */
package folderdialog;

import common.FtpDriver;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.LineBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.metal.MetalIconFactory;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.net.ftp.FTPFile;

/**
 * フォルダーのツリーを表示する
 *
 */
public class PanelTree extends JPanel {
		
	private JTree tree = null;
	private DefaultTreeModel model = null;
	private TransparentTreeCellRenderer renderer  = null;

	/**
	 * The local root's path is empty, so its children take their bare names as paths; "C:" becomes
	 * a drive node whose folderPath is "C:\".
	 */
	private FolderTreeNode localRootNode  = new FolderTreeNode("PC", "", true);
	/**
	 * The remote root's path stays "." even after setSite relabels it, so its children get paths
	 * such as "./pub".
	 */
	private FolderTreeNode remoteRootNode = new FolderTreeNode("root",".",true);
	
	private FtpDriver ftpDriver = null;
	private boolean isLocal = true;
	/**
	 * Joins a parent path and a child name; setCurrentDir splits on a regex instead, which is why
	 * it spells the backslash separator separately.
	 */
	private String delimiter ="\\";	// ツリーのノード間接続文字

	private Font normalFont = null;
	
	public PanelTree(int dispW, int dispH){

		super(new FlowLayout(FlowLayout.LEFT));
		this.setPreferredSize(new Dimension(dispW,dispH));
		
		this.setBackground(FolderDialog.panelTreeBackground);
		this.setBorder(new LineBorder(Color.black,1));

		normalFont = new Font("ＭＳ ゴシック",Font.PLAIN,12);

		model = new DefaultTreeModel( localRootNode );
		tree = new JTree(model);
		tree.setFont(normalFont);
		tree.setBackground(FolderDialog.panelTreeBackground2);
		
		// 接点のイメージを取り替える
			renderer = new TransparentTreeCellRenderer(); 
			// Folders whose children have not been listed yet have none and render as leaves, so
			// leaves get the folder icon too.
			renderer.setLeafIcon(MetalIconFactory.getTreeFolderIcon()); 
			tree.setCellRenderer(renderer);
			
			// Custom icons are read from the icon directory under the working directory only if
			// the files exist; otherwise the renderer's defaults stay. The renderer must already
			// exist before these calls.
			String icon1Str = ".\\icon\\folderOpen.png";
			File		icon1		= new File(icon1Str);
			if(icon1.exists()) setTreeOpenIcon(icon1Str);
			String icon2Str = ".\\icon\\folderClose.png";
			File		icon2		= new File(icon2Str);
			if(icon2.exists()) setTreeCloseIcon(icon2Str);

		// フォルダー選択リスナの設定
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				
				TreePath treePath = e.getPath();
				FolderTreeNode node = (FolderTreeNode) treePath.getLastPathComponent();
				// Root nodes are not re-listed on selection.
				if(node.isRoot) return;
				
				// This listener also fires for selections made by setSite and setCurrentDir, so
				// those selections re-list the chosen folder too; with a null name createChildNode
				// only refreshes the children and its return value is not used.
				folderSelected(node.folderPath);
				
				// ノードを展開
				createChildNode(node, null);
				tree.expandPath(new TreePath(node.getPath()));

			}
		});
	
	JScrollPane scroll = new JScrollPane(tree);
	scroll.setPreferredSize(new Dimension(dispW-8,dispH-14));
	add( scroll );
}

	/**
	 * @param ftpDriver the ftpDriver to set ファイル所在がリモートの場合
	 */
	public void setSite(FtpDriver ftpDriver) {
		TreePath treePath = null;
		// A null driver switches to the local disks and opens the JVM working directory.
		if(ftpDriver == null) {
			model = new DefaultTreeModel( localRootNode );
			isLocal = true;
			delimiter = "\\";		
			
			String path = System.getProperty("user.dir");
			treePath = setCurrentDir(path);
			
			model = new DefaultTreeModel( localRootNode );
		}
		else {
			// A different driver clears the remote subtree so folders from the previous site are
			// not shown; the same driver keeps it and the next listing reconciles it.
			if(ftpDriver != this.ftpDriver) {
				remoteRootNode.removeAllChildren();
				this.ftpDriver = ftpDriver;
			}
			
			// ルートノードにログイン用ディレクトリ名を設定
			String iniDir = ftpDriver.getParmInitialDirectory();
			// Only the label changes; listings of the root still use the path ".".
			remoteRootNode.setFolderName(iniDir);
			model = new DefaultTreeModel( remoteRootNode );
			
			// ローカル/リモートの属性設定
			isLocal = false;
			delimiter = "/";
			
		    // With "." only the first level under the remote root is listed and the root itself is
		    // selected.
		    treePath = setCurrentDir(".");

		    model = new DefaultTreeModel( remoteRootNode );

		}
		
		// The tree switches to the model built over the populated root only here, after
		// setCurrentDir has filled the nodes.
		tree.setModel(model);
		tree.expandPath(treePath);
		tree.scrollPathToVisible(treePath);
		// Selecting fires the listener, which lists the selected folder's children.
		tree.setSelectionPath(treePath);
	}
	
	/**
	 * カレントディレクトリをノードに設定し表示する
	 * @param path	対象ディレクトリ
	 * @return		木構造のパス
	 */
	public TreePath setCurrentDir(String path) {
		
		// パスを分解
		String		sep = isLocal ? "\\\\" : "/";
		// split takes a regex, so the local separator is an escaped backslash; "C:\Users\me" gives
		// ["C:", "Users", "me"], each looked up one level below the last.
		String[] array = path.split(sep);
	
		// 表示ルートノードの定義（ローカル orリモート)
		FolderTreeNode parentNode = isLocal ? localRootNode : remoteRootNode;
			
		// ツリーパスに従い子ノードを作成していく
		//（DefaultMutableTreeNodeをパスに従って展開していく）
		if(isLocal) {
			// If a component is missing, createChildNode returns the parent, so the walk stays at
			// the deepest folder found and later components are looked up under it.
			for(int i = 0 ; i < array.length; i ++) {
				// 子ノードの作成
				FolderTreeNode node = createChildNode(parentNode, array[i]);
				
				// 次の親ノードを設定
				parentNode = node;
			}
		}
		else {
			// For "." split yields ["."]; createChildNode lists the root, finds no child named "."
			// and returns null, which is ignored, so parentNode stays the root.
			if(!path.equals(".")) {
				for(int i = 0 ; i < array.length; i ++) {
					// 子ノードの作成
					FolderTreeNode node = createChildNode(parentNode, array[i]);
					
					// 次の親ノードを設定
					parentNode = node;
				}
			}
			else {
				// "."が指定された場合、ルート直下の第1階層の
				// フォルダーを作成する。
				 createChildNode(parentNode, array[0]);
			}
		}

		// 親ノードへの木構造パスを作成
		TreePath tp = convertToTreePath(parentNode);
		tree.expandPath(tp);
		tree.scrollPathToVisible(tp);
		tree.setSelectionPath(tp);
		return tp;
	}
	/**
	 * Lists the subfolders of parentNode and reconciles its children with that listing, keeping
	 * existing nodes and their loaded subtrees for names still present. Returns the child whose
	 * name matches, the parent if a name other than "." is given but absent, or null when name is
	 * null, or is "." with no match.
	 */
	private FolderTreeNode createChildNode(FolderTreeNode parentNode, String name) {
		ArrayList<String> list = new ArrayList<String>();
		if(isLocal) {
			if(parentNode.isRoot) {
				File[] ls = File.listRoots();		// これはルートでしか使えない
				for(File file: ls) {
					// File.listRoots paths such as "C:\" lose their backslash, leaving "C:".
					String wk = file.getPath().replace("\\", "");
					list.add(wk);
				}
			}

			else {
				File f = new File(parentNode.folderPath);
				// listFiles returns null if the path is not a readable directory; the list then
				// stays empty and every existing child is removed below.
				File ls[] = f.listFiles();
				if(ls != null) {
					for(File file: ls) {
						if(file.isDirectory()) 
							// ファイル名を追加
							list.add(file.getName());
					}
				}
			}
		}
		else {
			String parentPath = parentNode.getFolderPath();
			FTPFile[] ls = ftpDriver.listFiles(parentPath); 
			for(FTPFile file: ls) {
				// FTP listings can include the "." and ".." entries, which are not subfolders to
				// show.
				if(file.isDirectory() && !file.getName().equals(".")
											&& !file.getName().equals("..")) {
					list.add(file.getName());
				}
			}

		}
		// 取得したファイル名を順にノードとして追加する
		for(int i = 0 ; i < list.size(); i ++) {
			// Example: under the local root "C:" stays "C:"; under that drive node the path is
			// "C:" + "\" + "Users", since getFolderPath gives the drive without its trailing
			// backslash; under the remote root it is "./pub".
			String childPath = parentNode.folderPath.length()==0 ?
					list.get(i) 
					: parentNode.getFolderPath() + delimiter + list.get(i)
					;
			FolderTreeNode nd = new FolderTreeNode(list.get(i),childPath,false);
			boolean placed = false;
			// Keeps children sorted by String.compareTo when they already are: with children [a,
			// c], "b" is inserted at index 1; an equal name keeps the existing node and drops nd;
			// a name greater than all is appended.
			for(int j = 0 ; j < parentNode.getChildCount(); j ++) {
				FolderTreeNode child = (FolderTreeNode) parentNode.getChildAt(j);
				if(child.folderName.compareTo(list.get(i)) == 0) {
					// 同一なら何もしない
					placed = true;
					break;
				}
				else if(child.folderName.compareTo(list.get(i)) > 0) {
					// 追加対象の位置に挿入
					parentNode.insert(nd,j);
					placed = true;
					break;
				}
			}
			if(!placed) parentNode.add(nd);
		}
		
		// 不要なノードを削除する
		FolderTreeNode nd=null;
		// Iterates backwards so removing a child does not shift the ones not yet checked.
		for(int i = parentNode.getChildCount()-1 ; i >= 0 ; i --) {
			FolderTreeNode child = (FolderTreeNode) parentNode.getChildAt(i);
			// The match is recorded before the removal check; equalsFolderName lets "c:" match the
			// drive node "C:".
			if(name != null && child.equalsFolderName(name)) nd = child;
			if(list.indexOf(child.folderName) < 0) parentNode.remove(i);
		}
		// Tells the model the children changed so the JTree redraws them.
		model.nodeStructureChanged(parentNode);		// 追加・削除を表示に反映
		// A missing name is logged to stderr and the parent is returned, so callers show the path
		// as far as it was found.
		if(name != null && !name.equals(".") && nd == null) {
 			System.err.printf("<PanelTree:createChildNode> name(%s)が見つからない \n",name);
			return parentNode;		// 見つかった所までを表示
		}
		return nd;
	}

	// ノードオブジェクトをツリーパスに変換
	private TreePath convertToTreePath(FolderTreeNode node) {
		// Collects the node and its ancestors, prepending each parent, so the array runs from root
		// to node as TreePath expects.
		ArrayList<FolderTreeNode> list = new ArrayList<FolderTreeNode>();
		list.add(node);		// 自身をリストの末尾に設定

		// 親→親→親と親ノードを追加する
		for(;;){
			FolderTreeNode parent = (FolderTreeNode) node.getParent();	// 親ノードの取得
			if (parent == null) break;		// 親ノードが無ければ終了
			// 親を1段階目（一番上）に追加
			list.add(0, parent);
			node = parent;	// 親ノードが存在したらループ
		}
		
		// リストの要素数の配列にリストの内容を設定
		FolderTreeNode[] list2 = new FolderTreeNode[list.size()];
		for(int i = 0 ; i < list.size() ; i++) {
			list2[i] = list.get(i);
		}
		return new TreePath(list2);	
	}
	
	/** フォルダーアイコンを変更*/
	public void setTreeOpenIcon(String path) {
		ImageIcon icon = new ImageIcon(path); 
		renderer.setOpenIcon(icon);
	}
	public void setTreeCloseIcon(String path) {
		ImageIcon icon = new ImageIcon(path); 
		renderer.setClosedIcon(icon); 
	}
	
	/**
	 * A tree node carrying a folder's display name and the path used to list it, plus flags for
	 * root and drive nodes.
	 */
	class FolderTreeNode extends DefaultMutableTreeNode {
		
		String folderPath = "";
		String folderName = "";
		boolean isExtended = false;		// 展開されたか？
		boolean isRoot = false;
		boolean isDrive = false;		// ドライブ文字を保持したか		
		
		public FolderTreeNode(String folderName, String path, boolean isRoot){
			super(folderName);
			
			this.folderName = folderName;
			
			// A path ending in ':' is a bare drive like "C:"; the added backslash makes File name
			// the drive's root directory.
			if(path.length() > 0 && path.charAt(path.length()-1) == ':') {
				// ドライブ文字＋区切り文字のみ
				this.folderPath = path + "\\";
				isDrive = true;
			}
			else {
				this.folderPath = path;
			}
			
			this.isRoot = isRoot;
		}
		
		/**
		 * Changes the label and folderName but not folderPath.
		 */
		public void setFolderName(String folderName) {
			setUserObject(folderName);
			this.folderName = folderName;
		}
		
		public String getFolderPath() {
			// Drive nodes return "C:" rather than "C:\" so joining a child with the delimiter
			// gives "C:\Users" without a doubled backslash.
			if(isDrive) return folderName;
			else return folderPath;
		}
		
		/**
		 *  folderNameとの一致を確認
		 */
		public boolean equalsFolderName(String name) {
			// Two-character names with ':' are upper-cased, so a drive given as "c:" still matches
			// the node "C:"; other names must match exactly.
			if(name.length()==2 && name.charAt(1)==':') name = name.toUpperCase();
			return folderName.equals(name);
		}
	}
	
	/** アイコンをセットするrendererのクラス 
	 * 背景を透明にし、選択表示を半透明にする
	 */ 
	class TransparentTreeCellRenderer extends DefaultTreeCellRenderer {
		/**
		 * Alpha 0, so unselected rows draw no background.
		 */
		private final Color ALPHA_OF_ZERO = new Color(0, true);
		/**
		 * RGBA with alpha 100 of 255, a translucent blue over the panel colour.
		 */
		private final Color selectionColor = new Color(100,100,255,100); 

		@Override
		public Component getTreeCellRendererComponent(JTree tree, 
			Object value, boolean isSelected, boolean expanded, boolean leaf,
			int row, boolean hasFocus){ 
			JComponent c = (JComponent) super.getTreeCellRendererComponent(
				tree, value, isSelected, expanded, leaf, row, hasFocus);
			// Not opaque, so the tree's background shows through each label.
			c.setOpaque(false);
				return c; 
		}

		@Override 
		public Color getBackgroundNonSelectionColor(){
			return ALPHA_OF_ZERO; 
		}
		@Override
		public Color getBackgroundSelectionColor(){
			return selectionColor; 
			}
	}

	/**
	 * Does nothing here; the selection listener calls it with the selected node's folderPath
	 * before listing its children, so a subclass can override it.
	 */
	public void folderSelected(String path) {}
	
}
