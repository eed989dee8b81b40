story_demon.png
八戒：师兄好本事，俺也跟着去西天吧。
story_hero.png
悟空：呆子，路上可别偷懒！
